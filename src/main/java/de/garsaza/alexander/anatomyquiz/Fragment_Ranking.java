/*
 * Keeps a high-score list in shared preferences and shows its top twelve in a RecyclerView.
 * onCreate parses the stored string into RankingData entries and sorts them highest first. If a
 * "score" argument bundle is present and that score can enter the list, it asks the host through
 * ActivityInteraction to show a name dialog. The host then calls deliverName, which adds the
 * entry, re-sorts, rebuilds the adapter and writes the whole list back. The host activity must
 * implement ActivityInteraction; onAttach runs before onCreate and sets the preferences read
 * there.
 */
package de.garsaza.alexander.anatomyquiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.garsaza.alexander.anatomyquiz.helperclasses.RankingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Ranking extends Fragment {
    private RecyclerView recyclerView;
    private ActivityInteraction interaction;
    /**
     * Fragment arguments; when non-null they carry the new "score" that may enter the list, when
     * null the screen only shows the ranking.
     */
    private Bundle bundle;

    private SharedPreferences shp;
    private SharedPreferences.Editor edit;

    /**
     * Preference key of the serialized list, stored as repeated "name&score/" entries.
     */
    static final String KEY_STRING_SET = "stringSet";

    /**
     * Number of rows shown and the rank a new score must beat once the list is full; more entries
     * than this can still be stored.
     */
    private static final int NUMBER_RANKING_ITEMS = 12;
    /**
     * One stored entry, "name&score/". The score is the first all-digit field that ends an entry,
     * so a name may itself hold '&' or '/'; a further "&..." field before the '/' is skipped.
     */
    static final Pattern ENTRY = Pattern.compile("(.*?)&(-?\\d+)(?:&[^/]*)?/", Pattern.DOTALL);
    /**
     * All parsed entries, kept sorted highest score first; the adapter holds this same list
     * object.
     */
    private List<RankingData> rankingDatas;
    private Activity activity;
    /**
     * Entry added by deliverName; rows with its name and score are drawn in red.
     */
    private RankingData newData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ActivityInteraction.
        activity = (Activity) context;
        interaction = (ActivityInteraction) context;
        shp = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        edit = shp.edit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();

        rankingDatas = new ArrayList<>();

        //read from SharedPreferences
        String bigString = shp.getString(KEY_STRING_SET, null);
        // A missing key leaves the list empty.
        if (bigString != null) {
            Matcher entry = ENTRY.matcher(bigString);
            while (entry.find()) {
                RankingData rD = new RankingData();
                rD.name = entry.group(1);
                // The pattern admits only an optional minus and digits, so parseInt throws only
                // for values beyond the int range.
                rD.score = Integer.parseInt(entry.group(2));
                rankingDatas.add(rD);
            }
        }
        // Sorting before the threshold check is what makes index 11 hold the 12th-highest score.
        sort();
        // With arguments present, any score earns a name dialog while the list has fewer than 12
        // entries. With more entries, the score must beat the 12th-highest. Example: if the 12th
        // is 40, then 41 qualifies and 40 does not.
        if (rankingDatas.size() < NUMBER_RANKING_ITEMS) {
            if (bundle != null) {
                interaction.showDialog();
            }
        } else {
            if (bundle!= null) {
                RankingData rD = rankingDatas.get(NUMBER_RANKING_ITEMS - 1);
                // A missing "score" key reads as 0.
                if (bundle.getInt("score") > rD.score) {
                    interaction.showDialog();
                }
            }
        }

    }

    private void sort() {
        Collections.sort(rankingDatas, new Comparator<RankingData>() {
            @Override
            public int compare(RankingData o1, RankingData o2) {
                // Negative when o1 scores higher, so higher scores come first; equal scores keep
                // their current order because Collections.sort is stable.
                return (-o1.score + o2.score);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter shares rankingDatas, so it shows whatever the list holds when rows are
        // bound.
        MyAdapter adapter = new MyAdapter(activity, rankingDatas, this);

        recyclerView.setAdapter(adapter);

        Button button = view.findViewById(R.id.fishClickEvent);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both host calls run on the same click, loadMenu first.
                interaction.loadMenu();
                interaction.checkForRating();
            }
        });
        return view;
    }

    /**
     * Called by the host after the name dialog; the arguments bundle must be present because the
     * score is read from it. Duplicate names are kept as separate entries.
     */
    public void deliverName(String name) {
        RankingData input = new RankingData();
        input.name = name;
        int score = bundle.getInt("score");
        input.score = score;
        rankingDatas.add(input);
        newData = input;
        // The new entry is placed by score; among equal scores it ends up after the existing ones,
        // since it was appended last and the sort is stable.
        sort();
        // A fresh adapter makes every visible row bind again, so the red highlight reaches the new
        // entry.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        MyAdapter adapter = new MyAdapter(activity, rankingDatas, this);
        recyclerView.setAdapter(adapter);

        //save list to SharedPreferences as a bigString
        String bigString = "";
        // Every entry is saved, including those past the twelfth; for example Ann with 50 and Bo
        // with 30 give "Ann&50/Bo&30/".
        for (RankingData rD : rankingDatas) {
            bigString += rD.name + "&";
            bigString += rD.score + "/";
        }
        edit.putString(KEY_STRING_SET, bigString);
        edit.apply();
    }

    static class MyAdapter extends RecyclerView.Adapter {
        private List<RankingData> rankingDatas;
        private Activity activity;
        private Fragment_Ranking fragment_ranking;

        public MyAdapter(Activity activity, List<RankingData> rankingDatas, Fragment_Ranking fragment_ranking) {
            this.activity = activity;
            this.rankingDatas = rankingDatas;
            this.fragment_ranking = fragment_ranking;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_view_row, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            RankingData rD = rankingDatas.get(position);
            // Matching is by name and score, so an older entry with the same name and score is
            // coloured red as well.
            if (fragment_ranking.newData != null) {
                if (rD.name.equals(fragment_ranking.newData.name)) {
                    if (rD.score == fragment_ranking.newData.score) {
                        int red = 0xffff0000;
                        viewHolder.number.setTextColor(red);
                        viewHolder.name.setTextColor(red);
                        viewHolder.score.setTextColor(red);
                    }
                }
            }

            // The rank shown is the 1-based position in the sorted list.
            viewHolder.number.setText(position + 1 + ".");
            viewHolder.name.setText(rD.name);
            viewHolder.score.setText(rD.score + "");
        }

        @Override
        public int getItemCount() {
                // Limits the display to twelve rows however many entries are stored.
                return Math.min(rankingDatas.size(), NUMBER_RANKING_ITEMS);
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView score;
            TextView name;
            TextView number;

            public MyViewHolder(View itemView) {
                super(itemView);
                score = itemView.findViewById(R.id.score);
                name = itemView.findViewById(R.id.name);
                number = itemView.findViewById(R.id.number);
            }
        }

    }

    /**
     * Calls the fragment makes on its host: showDialog when a new score qualifies, and loadMenu
     * then checkForRating when the button is pressed.
     */
    public interface ActivityInteraction {
        void loadMenu();

        void showDialog();

        void checkForRating();
    }
}
