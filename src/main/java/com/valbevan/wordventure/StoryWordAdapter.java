/*
 * Feeds the word-entry list. Each story word gets an editable row, and one extra row at the end
 * holds a Done button. Every edit goes through a per-field WordWatcher, which writes the text into
 * its StoryWord, saves it through DB, and calls checkForCompletedStory. That check enables Done
 * only once every word has non-blank text. Pressing Done hides the keyboard, then either finishes
 * the activity or replaces the navigation stack with a StoryFragment for the same story.
 */
package com.valbevan.wordventure;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class StoryWordAdapter extends ArrayAdapter<StoryWord> {
    private final NavControllerActivity navcontroller;
    /**
     * Holds the most recently bound word field, which is the field the Done handler hides the
     * keyboard from.
     */
    private EditText anytextfield;
    private List<StoryWord> storyWords;
    private Story story;
    private boolean shouldFinishWhenDone;
    private Button doneButton;
    /**
     * The Done row is built once and reused; the adapter keeps it here instead of relying on the
     * ListView's recycled views.
     */
    private View doneButtonRowView;

    public StoryWordAdapter(NavControllerActivity navcontroller, List<StoryWord> objects, Story story, boolean shouldFinishWhenDone) {
        super(navcontroller, 0, objects);
        this.navcontroller = navcontroller;
        this.storyWords = objects;
        this.story = story;
        this.shouldFinishWhenDone = shouldFinishWhenDone;

        for(StoryWord word : objects)
        {
            Log.d("TTA", String.format("%d: %s", word.getToken().getOrdernum(), word.getToken().getWordType().getName()));
        }
    }

    @Override
    public int getCount() {
        // One more than the word count, for the Done row; with 3 words the count is 4, and
        // position 3 is the Done row.
        return super.getCount()+1;
    }

    @Override
    public int getViewTypeCount(){
        // Two view types keep the ListView from handing a Done row to a word position, or the
        // other way round, as a recycled view.
        return 2;
    }

    @Override
    public int getItemViewType(int position){
        // Any position past the last word is the Done row, type 1; word rows are type 0.
        if (position >= storyWords.size())
        {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (position >= storyWords.size())
        {
            // Any incoming convertView is ignored for this row, because the cached Done row
            // already exists once it has been built.
            if (doneButtonRowView==null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_done_button, parent, false);
                doneButtonRowView = convertView;
                doneButton  = (Button) doneButtonRowView.findViewById(R.id.buttonDone);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (anytextfield != null)
                        {
                            navcontroller.hideKeyboard(anytextfield);
                        }
                        if (shouldFinishWhenDone)
                        {
                            navcontroller.finish();
                        }
                        else
                        {
                            StoryFragment fragment = StoryFragment_
                                    .builder()
                                    .story(story)
                                    .build();
                            navcontroller.replaceStackWithFragment(fragment);
                        }
                    }
                });
                // Runs right after the button exists, so Done starts disabled if any word is still
                // blank.
                checkForCompletedStory();
            }
            else
            {
                convertView = doneButtonRowView;
            }
        }
        else
        {
            StoryWord storyWord = getItem(position);
            final WordType wordType = storyWord.getToken().getWordType();

            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_template_token, parent, false);
            }
            // The number comes from the token's ordernum rather than the list position; ordernum 0
            // in a 5-word story reads "1 of 5".
            final String label = (storyWord.getToken().getOrdernum() + 1) + " of " + storyWords.size();

            convertView.setBackgroundColor(Utils.getWordTypeColor(navcontroller.getAssets(), wordType.getName()));
            TextView wordTypeTF = (TextView) convertView.findViewById(R.id.wordTypeTV);
            wordTypeTF.setText(wordType.getName());
            wordTypeTF.setContentDescription(wordType.getName() + " (" + label + ")");
            TextView wordDefinitionTF = (TextView) convertView.findViewById(R.id.wordDefinitionTV);
            wordDefinitionTF.setText(wordType.getDefinition());
            wordDefinitionTF.setContentDescription(wordType.getDefinition() + " (" + label + ")");

            EditText anytextfield = (EditText) convertView.findViewById(R.id.templateTokenInput);
            this.anytextfield = anytextfield;
            WordWatcher watcher;
            // The watcher is stored in the field's tag, so a recycled EditText keeps exactly one
            // watcher, which is then pointed at the row's current word.
            if(anytextfield.getTag() != null)
            {
                watcher = (WordWatcher) anytextfield.getTag();
            }
            else
            {
                watcher = new WordWatcher();
                anytextfield.setTag(watcher);
                anytextfield.addTextChangedListener(watcher);
            }
            watcher.setWord(storyWord);
            // Detaching the watcher while the stored text is filled in stops binding from counting
            // as an edit, which would save the word again and re-run the completion check.
            anytextfield.removeTextChangedListener(watcher);
            anytextfield.setText(storyWord.getText());
            anytextfield.addTextChangedListener(watcher);

            TextView counterTextField = (TextView) convertView.findViewById(R.id.templateCounterTV);
            counterTextField.setText(label);

            Button examplesButton = (Button) convertView.findViewById(R.id.wordExamplesButton);
            examplesButton.setContentDescription("Examples of " + wordType.getName() + " " + label);
            // Examples are only offered when the word type has non-empty example text.
            if(wordType.getExamples().length() > 0)
            {
                examplesButton.setEnabled(true);
            }
            else
            {
                Log.d("SWA", "examples are missing");
                examplesButton.setEnabled(false);
            }
            // A fresh listener is set on each bind, so it always captures the word type of the
            // row's current word.
            examplesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1. Instantiate an AlertDialog.Builder with its constructor
                    AlertDialog.Builder builder = new AlertDialog.Builder(navcontroller);
                    builder.setTitle("Examples of " + wordType.getName());
                    builder.setMessage(wordType.getExamples());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        return convertView;
    }

    public void checkForCompletedStory() {
        // The story counts as complete unless a word's trimmed text is empty, and the loop stops
        // at the first such word. An empty word list leaves it complete. Nothing is changed until
        // the Done row has been created.
        boolean completed = true;
        for(StoryWord sw : storyWords)
        {
            Log.d("TTA", String.format("%d: %s = %s", sw.getToken().getOrdernum(), sw.getToken().getWordType().getName(), sw.getText()));
            if (sw.text.trim().equals(""))
            {
                Log.d("TTA", "text is empty, completed = false");
                completed = false;
                break;
            }
        }
        if (doneButton != null)
        {
            Log.d("TTA", String.format("done button enabled: %b", completed));
            doneButton.setEnabled(completed);
        }
    }

    private class WordWatcher implements TextWatcher
    {
        /**
         * Points to the word whose text this watcher writes; it is reassigned whenever the field
         * is bound to another row.
         */
        StoryWord word;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            Log.d("TTA", String.format("afterTextChanged('%s') for %d", value, word.getToken().getOrdernum()));
            // Each change saves the whole word through DB, so every keystroke is persisted.
            word.setText(value);
            DB.saveStoryWord(word);

            checkForCompletedStory();
        }

        public void setWord(StoryWord storyWord)
        {
            word = storyWord;
        }
    }

}
