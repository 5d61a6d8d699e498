/*
 * Supplies a sticky-header list of lessons from the current notebook in three groups: the
 * recommended lesson, the notebook's scheduled lessons and a fixed set of special entries with
 * negative ids. The constructor builds allLessons, whose positions drive getView, while the sizes
 * of the three group lists drive getCount and getHeaderId. Header rows show a group title,
 * coloured for group 0, and an arrow that reflects collapsedGroups. initCollapseState must be
 * called before any header is drawn or toggleGroup is used, since collapsedGroups stays null until
 * then.
 */
package com.bradedex.voltmemomobile.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.BradeDexApplication;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.IntegrityChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LessonListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Lesson ids as boxed Integers; allLessons is the three group lists joined in the order
     * recommend, schedule, special.
     */
    private List recommendLessons, scheduleLessons, specialLessons, allLessons;
    private LayoutInflater inflater;
    private NoteBook notebook;
    /**
     * Maps a header id to its collapsed flag.
     */
    private SparseBooleanArray collapsedGroups;

    public LessonListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        notebook = NoteBookHolder.getNotebook();
        rebuildLessons();
    }

    /**
     * Starts with the recommended group open and the schedule and special groups collapsed.
     */
    public void initCollapseState() {
        collapsedGroups = new SparseBooleanArray();
        collapsedGroups.put(0, false);
        collapsedGroups.put(1, true);
        collapsedGroups.put(2, true);
    }

    public void toggleGroup(long groupId) {
        // A group id never put in the array reads as false, so its first toggle marks it
        // collapsed.
        collapsedGroups.put((int) groupId, !collapsedGroups.get((int) groupId));
    }

    public int getLessonAt(int position) {
        // Unboxes the lesson id at a list position, which may be negative for a special entry.
        return (int)allLessons.get(position);
    }

    // Returns false when the notebook has no schedule; the list then holds only the recommended lesson
    private boolean rebuildLessons() {
        NoteBook notebook = NoteBookHolder.getNotebook();
        recommendLessons = new ArrayList(1);
        specialLessons = new ArrayList();
        scheduleLessons = new ArrayList();
        int nScheduleSize;
        int rcm_lesson = notebook.RecommendLesson();
        // The recommended lesson is added whatever its value, so group 0 always has exactly one
        // row.
        recommendLessons.add(rcm_lesson);
        nScheduleSize = notebook.ScheduleSize();
        if(nScheduleSize == 0) {
            // With no schedule, allLessons holds just that one entry and getCount returns 1, since
            // the schedule and special lists stay empty.
            allLessons = new ArrayList(recommendLessons);
            return false;
        }
        for(int i=0;i<nScheduleSize;i++) {
            int nLesson = notebook.ScheduleLesson(i);
            // Ids of zero or below are skipped, so the schedule group only ever holds positive
            // ids.
            if(nLesson <= 0) continue;
            scheduleLessons.add(nLesson);
        }
        // Sorted ascending by id, e.g. a schedule of 12, 3, 0, 7 becomes 3, 7, 12.
        Collections.sort(scheduleLessons);
        // The special entries are added in this fixed order and are present only when the schedule
        // is non-empty.
        specialLessons.add(-5);
        specialLessons.add(-6);
        specialLessons.add(-13);
        specialLessons.add(-9);
        specialLessons.add(-3);
        specialLessons.add(-10);
        specialLessons.add(-11);
        specialLessons.add(-12);
        allLessons = new ArrayList(recommendLessons.size()+scheduleLessons.size()+specialLessons.size());
        for(int i=0;i<recommendLessons.size();i++){
            allLessons.add(recommendLessons.get(i));
        }
        for(int i=0;i<scheduleLessons.size();i++){
            allLessons.add(scheduleLessons.get(i));
        }
        for(int i=0;i<specialLessons.size();i++){
            allLessons.add(specialLessons.get(i));
        }
        return true;
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LessonHeaderHolder lessonHeaderHolder;
        if(convertView == null){
            lessonHeaderHolder = new LessonHeaderHolder(this);
            convertView = inflater.inflate(R.layout.li_list_header_ex, parent, false);
            lessonHeaderHolder.titleView = (TextView) convertView.findViewById(R.id.titleTextView);
            lessonHeaderHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow_IV);
            convertView.setTag(lessonHeaderHolder);
        }
        else {
            lessonHeaderHolder = (LessonHeaderHolder)convertView.getTag();
        }
        long groupId = getHeaderId(position);
        // Collapsed groups show a right arrow, open ones a down arrow.
        if(collapsedGroups.get((int)groupId)) {
            lessonHeaderHolder.arrowView.setImageResource(R.drawable.arrow_right);
        }
        else {
            lessonHeaderHolder.arrowView.setImageResource(R.drawable.arrow_down);
        }
        int nColor = BradeDexApplication.getInstance().getResources().getColor(R.color.main_text_color);
        // Only the recommended group's title gets the main colour; every other group keeps the
        // normal text colour.
        switch ((int)groupId) {
            case 0:
                nColor = BradeDexApplication.getInstance().getResources().getColor(R.color.main_color);
                break;
        }
        lessonHeaderHolder.titleView.setTextColor(nColor);
        lessonHeaderHolder.titleView.setText(getGroupTitle((int)groupId));
        return convertView;
    }

    private String getGroupTitle(int groupId) {
        String title;
        switch (groupId) {
            case 0:
                title = BradeDexApplication.getInstance().getString(R.string.recommend_lesson_list);
                break;
            case 1:
                title  = BradeDexApplication.getInstance().getString(R.string.manual_lesson_list);
                break;
            default:
                // Any id other than 0 and 1, in practice 2, gets the advanced title.
                title = BradeDexApplication.getInstance().getString(R.string.advance_lesson_list);
                break;
        }
        return title;
    }

    @Override
    public long getHeaderId(int i) {
        // Maps a position to its group by the running group sizes; with one recommended and three
        // scheduled lessons, position 0 gives 0, positions 1 to 3 give 1 and positions 4 to 11
        // give 2.
        return i<recommendLessons.size()?0:(i<recommendLessons.size()+scheduleLessons.size()?1:2);
    }

    @Override
    public int getCount() {
        return recommendLessons.size() + scheduleLessons.size() + specialLessons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the lesson id as a decimal string, e.g. "-5" or "12", rather than the Integer
        // itself.
        return String.format("%d", allLessons.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonItemHolder lessonItemHolder;
        if(convertView == null) {
            lessonItemHolder = new LessonItemHolder(this);
            convertView = inflater.inflate(R.layout.li_list_choose_item_ex, parent, false);
            lessonItemHolder.nameView = (TextView) convertView.findViewById(R.id.listNameTextView);
            lessonItemHolder.turnView = (TextView) convertView.findViewById(R.id.listTurnTextView);
            lessonItemHolder.circleImage = (ImageView) convertView.findViewById(R.id.circleImageView);
            lessonItemHolder.lockImage = (ImageView) convertView.findViewById(R.id.listLockImageView);
            convertView.setTag(lessonItemHolder);
        }
        else {
            lessonItemHolder = (LessonItemHolder)convertView.getTag();
        }
        int nLessonId = (int)allLessons.get(position);
        String name = "";
        String turn = "";
        // Ids of zero or below are named through NoteBookHolder and shown without lock, circle or
        // turn count.
        if(nLessonId <= 0) {
            name = getLessonName(nLessonId);
            lessonItemHolder.lockImage.setVisibility(View.GONE);
            lessonItemHolder.circleImage.setVisibility(View.GONE);
            lessonItemHolder.turnView.setVisibility(View.GONE);
        }
        else {
            // Positive lessons from id 10 upward show a lock until IntegrityChecker reports
            // verified; ids 1 to 9 never show it.
            if(!IntegrityChecker.isVerified() && nLessonId>=10)
                lessonItemHolder.lockImage.setVisibility(View.VISIBLE);
            else
                lessonItemHolder.lockImage.setVisibility(View.GONE);
            name = notebook.ScheduleLessonName(nLessonId);
            // The turn is read by schedule index, so the lesson id is first converted with
            // LessonToIndex.
            int nIndex = notebook.LessonToIndex(nLessonId);
            int nTurn = notebook.ScheduleTurn(nIndex);
            // The circle and count appear only for a positive turn; e.g. a turn of 3 shows "3",
            // while a turn of 0 hides both.
            if(nTurn > 0) {
                turn = String.format("%d", nTurn);
                lessonItemHolder.circleImage.setVisibility(View.VISIBLE);
                lessonItemHolder.turnView.setVisibility(View.VISIBLE);
            }
            else {
                lessonItemHolder.circleImage.setVisibility(View.GONE);
                lessonItemHolder.turnView.setVisibility(View.GONE);
            }
        }
        lessonItemHolder.nameView.setText(name);
        // The turn text is always reset, so a recycled row cannot keep the count from a previous
        // lesson.
        lessonItemHolder.turnView.setText(turn);
        long groupId = getHeaderId(position);
        // Rows in the recommended group use the main colour, matching their header.
        if((int)groupId==0) {
            lessonItemHolder.nameView.setTextColor(BradeDexApplication.getInstance().getResources().getColor(R.color.main_color));
        }
        else {
            lessonItemHolder.nameView.setTextColor(BradeDexApplication.getInstance().getResources().getColor(R.color.main_text_color));
        }
        return convertView;
    }

    private String getLessonName(int nLessonId) {
        return NoteBookHolder.getLessonName(nLessonId);
    }

}
