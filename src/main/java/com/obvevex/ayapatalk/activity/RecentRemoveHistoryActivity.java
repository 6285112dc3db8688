package com.obvevex.ayapatalk.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.RecentChecksBoxAdapter;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CallHistoryBean;
import com.obvevex.ayapatalk.util.Workspace;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the user tick recent calls and delete them from the call log and from the shared
 * recent-call list.
 */
public class RecentRemoveHistoryActivity extends AppCompatActivity {
    private Button btdelete;
    private ListView lviewDelRecent;
    private Toolbar toolbar;
    private RecentChecksBoxAdapter checkadapter;
    public DBHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectall_list_view);
        toolbar = (Toolbar) findViewById(R.id.tool_bar_top);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is the same list object held by the Workspace cache, so removals here also change
        // the shared list.
        final ArrayList<CallHistoryBean> recentCallHistoryList = Workspace.getInstance().getDtoCommon().recentCallHistory;
        lviewDelRecent = (ListView) findViewById(R.id.listall);
        btdelete = (Button) findViewById(R.id.btndelete);
        checkadapter = new RecentChecksBoxAdapter(getBaseContext(), recentCallHistoryList);
        lviewDelRecent.setAdapter(checkadapter);
        if (helper == null) {
            helper = new DBHelper(this);
        }
        btdelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ArrayList<CallHistoryBean> deletedItems = checkadapter.getallitem();
                // An empty selection deletes nothing and only shows a hint.
                if(deletedItems.size()>0){
                    Iterator<CallHistoryBean> itr = deletedItems.iterator();
                    while (itr.hasNext()) {
                        CallHistoryBean valcallhistory = itr.next();
                        // The database is opened and closed once per deleted item.
                        helper.open();
                        recentCallHistoryList.remove(valcallhistory);
                        String callref = valcallhistory.getCallRef();
                        // For each call ref, insertRecentBackup runs before
                        // deleteRecentCallFromLog.
                        helper.insertRecentBackup(callref);
                        helper.deleteRecentCallFromLog(callref);
                        helper.close();
                    }
                    Toast toast=Toast.makeText(getBaseContext(),deletedItems.size()+" Recordes deleted",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    Toast toast=Toast.makeText(getBaseContext(),"Please select the records you want to delete",Toast.LENGTH_SHORT);
                    toast.show();
                }
                // The adapter is rebuilt from the shortened list, which also clears the ticked
                // state.
                checkadapter = new RecentChecksBoxAdapter(getBaseContext(), recentCallHistoryList);
                lviewDelRecent.setAdapter(checkadapter);
                checkadapter.notifyDataSetChanged();
            }
        });
        lviewDelRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(RecentRemoveHistoryActivity.this, "asdasdas it is checked", Toast.LENGTH_SHORT).show();
            }
        });
        // This listener replaces the one set just above; a ListView keeps only one item click
        // listener.
        lviewDelRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(RecentRemoveHistoryActivity.this, "asdasdas it is checked", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recent_select_all_menu, menu);
        return true;
    } @Override
      public boolean onOptionsItemSelected(MenuItem item) {
              // Select all and deselect all are handled here and report the event as consumed.
              // Other items go to the default handling.
              boolean flag=true;
        int id=item.getItemId();
        if (id==R.id.selectall){
            checkadapter.selectAll();

        }else if(id==R.id.deselectall){
            checkadapter.unselectAll();

        } else {
            flag= super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper = null;
        toolbar = null;
        checkadapter = null;
        btdelete=null;
        lviewDelRecent = null;

        System.gc();
    }
}
