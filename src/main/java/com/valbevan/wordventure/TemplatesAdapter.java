package com.valbevan.wordventure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TemplatesAdapter extends ArrayAdapter<StoryTemplate> {
    private List<StoryTemplate> templateList;


    public TemplatesAdapter(Context context, List<StoryTemplate> objects) {
        super(context, 0, objects);
        templateList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        StoryTemplate template = getItem(position);

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_template, parent, false);
        }
        TextView textView1 = (TextView) convertView.findViewById(R.id.textview1);
        textView1.setText(template.getName());

        return convertView;
    }

    public List<StoryTemplate> getTemplateList()
    {
        return templateList;
    }

    /**
     * Changes the list passed to the constructor in place, which is the same list ArrayAdapter
     * uses. Passing templateList itself leaves it empty, because it is cleared first.
     */
    public void setTemplateList(List<StoryTemplate> templates)
    {
        templateList.clear();
        templateList.addAll(templates);
    }

}
