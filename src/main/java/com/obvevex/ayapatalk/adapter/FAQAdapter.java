/*
 * Builds FAQ rows that take the question from the list and the answer from a string array resource
 * at the same position. Each row's clicked flag shows or hides its answer. To open or close a
 * question, set its flag and pass it back through setItem, which stores it and redraws.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.FAQQuestions;

import java.util.ArrayList;

/**
 * FAQ rows. The answer of a row is the string at the same position in R.array.faq_answers and
 * is shown only while the row is open (getClicked).
 */
public class FAQAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<FAQQuestions> questions;
    private final String[] answers;

    public FAQAdapter(Context context, ArrayList<FAQQuestions> questions) {
        mContext = context;
        this.questions = questions;
        // The answers are read once, so the array stays fixed for the adapter's life;
        // answers[position] below needs at least as many strings as there are questions.
        answers = context.getResources().getStringArray(R.array.faq_answers);
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    /**
     * Writes into the list the caller handed in and redraws at once; position must lie inside the
     * list.
     */
    public void setItem(int position, FAQQuestions item) {
        questions.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.faq_item, parent, false);
        }
        FAQQuestions question = questions.get(position);
        ((TextView) rowview.findViewById(R.id.faq_question)).setText(question.getTitle());
        TextView answer = (TextView) rowview.findViewById(R.id.faq_answer);
        answer.setText(answers[position]);
        // Visibility is set on every bind because a reused row may still hold another question's
        // open or closed state. GONE rather than INVISIBLE means a closed answer takes no space.
        answer.setVisibility(question.getClicked() ? View.VISIBLE : View.GONE);
        return rowview;
    }
}
