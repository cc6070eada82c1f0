/*
 * Lists tests by name, each row with a take button. A tap packs the test's name, duration,
 * instruction and id into a Bundle and asks MainActivity to show fragment 3 with it, so the keys
 * used here must match the ones the receiving fragment reads.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.models.Test;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class TestListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<Test> tests;
    TestHolder holder;

    public TestListAdapter(ArrayList<Test> tests, Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tests = tests;
    }

    public class TestHolder{
        TextView takeButton,testName;
    }
    @Override
    public int getCount() {
        return tests.size();
    }
    @Override
    public Object getItem(int i) {
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The row is inflated only when no recycled view is given; the holder stored as its tag
        // saves the findViewById lookups on later binds.
        currentView = view;
        if(view == null){
            currentView = inflater.inflate(R.layout.test_list_custom,viewGroup,false);
            holder = new TestHolder();
            holder.takeButton = (TextView) currentView.findViewById(R.id.take_btn);
            holder.testName = (TextView) currentView.findViewById(R.id.test_name);
            currentView.setTag(holder);
        }
        else
            holder = (TestHolder) view.getTag();
        holder.testName.setText(tests.get(position).getTestName());
        // The listener is set again on every bind so a recycled row's button reads the test at its
        // present position; the values are read from tests at click time.
        holder.takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = tests.get(position).getTestName();
                int duration = tests.get(position).getTestDuration();
                String instruction = tests.get(position).getInstruction();
                String testId = tests.get(position).getTestId();
                Bundle bundle = new Bundle();
                bundle.putString("test_name",name);
                // Duration goes in as an int, while the other three values are strings.
                bundle.putInt("test_duration",duration);
                bundle.putString("instruction", instruction);
                bundle.putString("test_id", testId);
                MainActivity.showFragment(3,bundle);
            }
        });
        return currentView;
    }
}
