/*
 * Shows the FAQ entries from the text_info string array as a list, with each string wrapped in a
 * FAQQuestions object and bound through FAQAdapter. Tapping an entry flips that object's clicked
 * flag and stores it back at the same position through setItem. onDestroy releases the service
 * obtained in onCreate and drops the view and data references.
 */
package com.obvevex.ayapatalk.activity;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.FAQAdapter;
import com.obvevex.ayapatalk.model.FAQQuestions;
import com.obvevex.ayapatalk.service.ObvevexTalkService;

import java.util.ArrayList;

/**
 * FAQ activity shows the question and its answer
 */
public class FAQActivity extends BaseActivity {
    private ListView list;

    protected FAQAdapter listViewAdapter=null;
    private String[] titles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarfaq);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setNavigationOnClickListener(clicklistener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fetched so that onDestroy has a non-null service on which to call
        // destroyInstanceObjects.
        service = ObvevexTalkService.getInstance();
        Resources res = getResources();
        list = (ListView)findViewById(R.id.listview1);
        // The array order sets the list order, with one row for each string.
        titles = res.getStringArray(R.array.text_info);

        ArrayList<FAQQuestions> arra = new ArrayList<>();
        for (String title : titles) {
            FAQQuestions faq = new FAQQuestions(title);
            arra.add(faq);
        }
        listViewAdapter = new FAQAdapter(getBaseContext(),arra);
        list.setAdapter(listViewAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter that holds the FAQQuestions objects, so the position maps
                // straight to the tapped entry.
                FAQQuestions obj =  (FAQQuestions) listViewAdapter.getItem(position);

                // A second tap on the same entry flips the flag back.
                obj.setClicked(!obj.getClicked());

                listViewAdapter.setItem(position,obj);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The fields are cleared after the base teardown, and the service is nulled only after its
        // objects have been released.
        super.onDestroy();
        list=null;
        titles = null;
        listViewAdapter = null;
        // Releases this activity's service objects, then drops its reference to the service.
        service.destroyInstanceObjects();
        service = null;
        System.gc();
    }
}
