package com.valbevan.wordventure;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a story: its template's text with the story's words in the blanks. Its menu edits the
 * words in a new activity, or shares the story as an image.
 */
@EFragment(R.layout.fragment_story)
public class StoryFragment extends BaseFragment {
    static final int WRITE_EXTERNAL_STORAGE_REQUEST = 1234;
    private static final int IMAGE_WIDTH = 800;
    private static final int IMAGE_MARGIN = 40;

    @ViewById
    TextView storyNameTV;

    @ViewById
    TextView storyTextTV;

    @FragmentArg
    Story story;

    @AfterViews
    protected void initializeStory() {
        setHasOptionsMenu(true);
        storyNameTV.setText(story.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // read again each time, since Edit changes the words in another activity
        storyTextTV.setText(getStoryText());
    }

    /**
     * The template's text with each blank replaced, in order, by the story's word.
     */
    String getStoryText() {
        StoryTemplate template = DB.getStoryTemplate(story.getStoryTemplateId());
        List<StoryWord> words = story.getStoryWords();
        Matcher matcher = StoryTemplate.BLANK.matcher(template.getStoryText());
        StringBuffer text = new StringBuffer();
        int i = 0;
        while (matcher.find()) {
            matcher.appendReplacement(text, Matcher.quoteReplacement(words.get(i++).getText()));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // fragments further down the stack are still added, so only the top one shows its items
        if (getNavController().positionIsTopOfNavStack(getNavStackPosition())) {
            inflater.inflate(R.menu.menu_story, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            NavControllerActivity.launch(this, new BundleBuilder()
                    .arg(StoryWordEntryFragment_.STORY_ARG, story)
                    .arg(StoryWordEntryFragment_.SHOULD_FINISH_WHEN_DONE_ARG, true)
                    .args(), StoryWordEntryFragment_.class);
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            shareStory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writing the image needs the storage permission; without it the activity asks, and its
     * onRequestPermissionsResult renders the image once the user grants it.
     */
    void shareStory() {
        NavControllerActivity activity = getNavController();
        activity.setStoryFragment(this);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST);
        } else {
            renderStoryAsImageAsync();
        }
    }

    /**
     * Draws the story's name and text into a PNG in the pictures folder, then offers it to share.
     */
    @Background
    public void renderStoryAsImageAsync() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        StaticLayout layout = new StaticLayout(story.getName() + "\n\n" + getStoryText(), paint,
                IMAGE_WIDTH - 2 * IMAGE_MARGIN, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, layout.getHeight() + 2 * IMAGE_MARGIN,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(IMAGE_MARGIN, IMAGE_MARGIN);
        layout.draw(canvas);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File file = new File(pictures, "wordventure_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("StoryFragment", "could not write the story image", e);
            return;
        }
        shareImage(file);
    }

    @UiThread
    void shareImage(File file) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        getActivity().startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
