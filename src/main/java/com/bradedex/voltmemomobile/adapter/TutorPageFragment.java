/*
 * Shows one tutorial page as a full image chosen by page index. newInstance stores the index in
 * the fragment's argument bundle, onCreate reads it back and onCreateView picks the drawable. The
 * fragment must be created through newInstance, or getArguments() returns null in onCreate.
 */
package com.bradedex.voltmemomobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradedex.voltmemomobile.R;

public class TutorPageFragment extends Fragment {

    private int pageIndex;

    public static TutorPageFragment newInstance(int page) {
        TutorPageFragment tpf = new TutorPageFragment();
        Bundle args = new Bundle();
        // Passing the page through arguments rather than a field lets the system restore it when
        // it recreates the fragment.
        args.putInt("page", page);
        tpf.setArguments(args);
        return tpf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.fragment_tutor_page, container, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.tutorImageView);
        // Pages 0 to 6 map to rcm_g0 through rcm_g6; any other index, e.g. 9, falls back to
        // rcm_g0. The drawable is set as the background, not as the image source.
        switch (getPageIndex()) {
            case 0:
                imageView.setBackgroundResource(R.drawable.rcm_g0);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.rcm_g1);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.rcm_g2);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.rcm_g3);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.rcm_g4);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.rcm_g5);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.rcm_g6);
                break;
            default:
                imageView.setBackgroundResource(R.drawable.rcm_g0);
                break;
        }
        return layout;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
