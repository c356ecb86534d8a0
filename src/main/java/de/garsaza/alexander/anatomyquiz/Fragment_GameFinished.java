/*
 * Shows the end-of-game summary from the argument Bundle: score, level, correct and total answers,
 * time and a header code. It compares the score with the best saved ranking entry and offers
 * share, ranking and menu actions. After the first layout pass, the summary area is rendered to a
 * PNG in the cache directory. The share click later sends that same file through a FileProvider
 * URI, so sharing depends on that layout pass having run. Ranking and menu navigation go to the
 * CallbackActivity given through setInteractionListener.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.AutoResizeTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;

public class Fragment_GameFinished extends Fragment {

    private Bundle bundle;
    private boolean gameOver;
    private CallbackActivity callbackActivity;
    /**
     * One handler serves every clickable view, dispatched by id. The three share ids fall through
     * to the same branch, so the summary area, the share text and the share icon all act alike.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.screenshot:
                case R.id.shareWithFriend:
                case R.id.shareButton:
                    // Rebuilds the path that the layout listener below writes to:
                    // cacheDir/images/image.png.
                    File imagePath = new File(getContext().getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.png");
                    Uri contentUri = FileProvider.getUriForFile(getContext(), "com.example.anatomyquiz.fileprovider", newFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                        shareIntent.setDataAndType(contentUri, getContext().getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // The message joins messagePart1, the score and messagePart2 with spaces.
                        // bundle.get returns the boxed score, so it prints as a plain number.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.messagePart1)+" "+bundle.get("score")+" "+getResources().getString(R.string.messagePart2));
                        // createChooser makes the system show the app picker each time instead of
                        // using a default app.
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.chooseApp)));
                    }
                    break;
                case R.id.goToRanking:
                    // Passes the same argument Bundle on, so the ranking screen receives this
                    // game's values.
                    callbackActivity.loadRanking(bundle);
                    break;
                case R.id.goToMenu:
                    callbackActivity.menu();
                    break;
            }
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later read assumes the fragment was created with arguments, so bundle must not be
        // null.
        bundle = this.getArguments();
        final SharedPreferences usedPreferences = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = usedPreferences.edit();
        // Reaching this screen resets the stored player state to its neutral value.
        editor.putString("playerStateKey","everythingGood_NoState" );
        editor.apply();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_finished, container, false);
        TextView score = view.findViewById(R.id.numberScore);
        TextView level = view.findViewById(R.id.numberLevel);
        TextView correct = view.findViewById(R.id.numberHowManyCorrect);
        TextView time = view.findViewById(R.id.numberTime);
        TextView share = view.findViewById(R.id.shareWithFriend);
        AutoResizeTextView best = view.findViewById(R.id.best);
        ImageView shareButton = view.findViewById(R.id.shareButton);
        Button goToRankingButton = view.findViewById(R.id.goToRanking);
        Button goToMenuButton = view.findViewById(R.id.goToMenu);
        goToMenuButton.setOnClickListener(onClickListener);
        goToRankingButton.setOnClickListener(onClickListener);
        share.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);

        int previousBestScore = decodeMethod();
        int currentScore = bundle.getInt("score");
        // A value of 0 means no saved entry, since decodeMethod returns 0 when nothing matches.
        // With a best of 1200, a score of 900 shows "(best: 1200)" and a score of 1500 shows
        // "(prev best: 1200)". An equal score counts as not beating the record.
        if (previousBestScore != 0){
            if (previousBestScore >= currentScore){
                best.setText("(best: "+previousBestScore+")");
            }
            else {
                best.setText("(prev best: " + previousBestScore + ")");
            }
        }
        else {
            best.setText("");
        }

        score.setText(currentScore+"");
        level.setText(bundle.getInt("level")+"");
        correct.setText(bundle.getInt("correct") +" " +getResources().getString(R.string.of)+" "+ bundle.getInt("total"));
        // The time is stored in milliseconds, and integer division truncates it, so 65432 shows
        // "65 sec".
        time.setText(bundle.getLong("time")/1000 +" sec");
        TextView gameOverTextView = view.findViewById(R.id.gameOver);
        TextView gameOverReasonTextView = view.findViewById(R.id.gameOverReason);
        // When the key is absent it defaults to YOU_IDENTIFIED_LESS_THAN_50. Only the two finished
        // values change the header, so any other value keeps the layout's own text.
        switch (bundle.getInt("whatShouldTheHeaderSay",Fragment_Touch_It.YOU_IDENTIFIED_LESS_THAN_50)){
            case Fragment_Touch_It.YOU_FINISHED_ALL_LESSONS:
                gameOverTextView.setText(R.string.congraz);
                gameOverReasonTextView.setText(R.string.youFinished);
                break;
            case Fragment_Touch_It.YOU_FINISHED_ALL_SELECTED_LESSONS:
                gameOverTextView.setText(R.string.congraz);
                gameOverReasonTextView.setText(R.string.youFinishedAllSelected);
                break;
        }
        //-------------------------------------screenshot sharing------------------------------
        final RelativeLayout screenshot = view.findViewById(R.id.screenshot);
        ViewTreeObserver vto = screenshot.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                screenshot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Captures the summary area as it is laid out. The cache is destroyed after the
                // PNG is written, so the cached drawing is not kept.
                screenshot.buildDrawingCache(true);
                Bitmap bitmap = Bitmap.createBitmap(screenshot.getDrawingCache(true));
                try {
                    File cachePath = new File(getContext().getCacheDir(), "images");
                    cachePath.mkdirs(); // don't forget to make the directory
                    FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                screenshot.destroyDrawingCache();
            }
        });
        // The summary area is also clickable and shares, just like the share button.
        screenshot.setOnClickListener(onClickListener);
        return view;
    }
    /**
     * Reads the score of the first entry of "stringSet", the best one, e.g. "a&1200&b/..." gives
     * 1200. The "no data" default holds no entry, so it yields 0.
     */
    private int decodeMethod(){

        final SharedPreferences usedPreferences = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        String savedEnteredLevelScoreTime = usedPreferences.getString("stringSet", "no data");
        Matcher firstEntry = Fragment_Ranking.ENTRY.matcher(savedEnteredLevelScoreTime);

        // Only the first match is used, and its second group is parsed as an int.
        if(firstEntry.find()){
            return Integer.parseInt(firstEntry.group(2));
        }
        else{
            return 0;
        }
    }

    public interface CallbackActivity{
        void loadRanking(Bundle bundle);
        void menu();
    }

    /**
     * Must be called before the ranking or menu buttons are used, because callbackActivity is used
     * without a null check.
     */
    public void setInteractionListener(CallbackActivity activity){
        this.callbackActivity = activity;
    }
}
