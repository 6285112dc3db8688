package com.obvevex.ayapatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.fragment.AccountFragment;
import com.obvevex.ayapatalk.fragment.ContactFragment;
import com.obvevex.ayapatalk.fragment.KeypadFragment;
import com.obvevex.ayapatalk.fragment.RatesFragment;
import com.obvevex.ayapatalk.fragment.RecentsFragment;
import com.obvevex.ayapatalk.fragment.TransactionFragment;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;

/**
 * Main screen: a tab bar over the six tab fragments; the last tab opened comes back next time.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final int[] tabs = {R.id.tab_recents, R.id.tab_contacts, R.id.tab_keypad, R.id.tab_rates,
            R.id.tab_account, R.id.tab_transactions};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        service = ObvevexTalkService.getInstance();
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(this);
        }
        String lastTab = Preference.showPreference(getString(R.string.sharedPrefLastTabOpened), this);
        showTab(lastTab.equals("") ? 0 : Integer.parseInt(lastTab));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new ContactFragment();
                break;
            case 2:
                fragment = new KeypadFragment();
                break;
            case 3:
                fragment = new RatesFragment();
                break;
            case 4:
                fragment = new AccountFragment();
                break;
            case 5:
                fragment = new TransactionFragment();
                break;
            default:
                fragment = new RecentsFragment();
                break;
        }
        for (int i = 0; i < tabs.length; i++) {
            findViewById(tabs[i]).setSelected(i == index);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, fragment).commit();
        Preference.savePreference(getString(R.string.sharedPrefLastTabOpened), "" + index, this);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // Added when the menu is prepared, after the tab fragments have made theirs (the recents tab
    // clears what comes before its own item)
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menu_profile) == null) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_profile) {
            startActivity(new Intent(this, MyProfileActivity.class));
        } else if (id == R.id.menu_faq) {
            startActivity(new Intent(this, FAQActivity.class));
        } else if (id == R.id.menu_promotions) {
            startActivity(new Intent(this, PromotionDisplayActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
