package com.valbevan.wordventure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TemplatesAdapter extends ArrayAdapter<StoryTemplate> {
    private List<StoryTemplate> packList;


    public TemplatesAdapter(Context context, List<StoryTemplate> objects) {
        super(context, 0, objects);
        packList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StoryTemplate pack = getItem(position);

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_template, parent, false);
        }
        TextView textView1 = (TextView) convertView.findViewById(R.id.textview1);
        textView1.setText(pack.getName());

        return convertView;
    }

    public List<StoryTemplate> getPackList()
    {
        return packList;
    }

    /**
     * Changes the list passed to the constructor in place, which is the same list ArrayAdapter
     * uses. Passing packList itself leaves it empty, because it is cleared first.
     */
    public void setPackList(List<StoryTemplate> storyList)
    {
        packList.clear();
        packList.addAll(storyList);
    }

}
