/*
 * Shows a swipeable pager of suggestion images, and tapping a page opens the task add screen
 * pre-filled with a headset trigger and one app action. The pager adapter makes one ImageView per
 * entry in images, adds it to the container and uses that view itself as the page key.
 */
package com.calvetia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvetia.content.AppsAction;
import com.calvetia.content.TriggerHeadset;
import com.calvetia.util.LogUtil;

public class TaskRecommendFragment extends Fragment {

    private static final String TAG = TaskRecommendFragment.class.getSimpleName();


    private ViewPager mPager;
    /**
     * The page count is this array's length, and instantiateItem indexes it by position.
     */
    private int[] images = {
            R.drawable.suggest_headset_googleplaymusic
            ,R.drawable.ic_email_black_48dp
            ,R.drawable.ic_alarm_color_48dp
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");
        // Inflated with a null root, so the layout root's parameters are not applied.
        View view = inflater.inflate(R.layout.task_suggest, null);
        mPager = (ViewPager) view.findViewById(R.id.suggest);
        mPager.setAdapter(new SuggestPagerAdapter());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    class SuggestPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.d(TAG, "[instantiateItem] position=" + position);
            ImageView view = new ImageView(getActivity());
            view.setBackgroundResource(images[position]);
            // Every page builds the same task: a headset trigger firing on connect only with any
            // microphone, and one app action with a fixed label and package name.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TriggerHeadset trigger = new TriggerHeadset();
                    trigger.microphone = TriggerHeadset.Microphone.NOT_SPECIFY.getCode();
                    trigger.whenConnect = true;
                    trigger.whenDisconnect = false;

                    AppsAction action = new AppsAction();
                    // The action's type field holds its type code as a decimal string.
                    action.type = Integer.toString(action.getType().getCode());
                    action.label = "Play Music";
                    action.packageName = "com.google.android.music";

                    // Trigger and action go to the add screen as JSON strings, along with a fixed
                    // name and description.
                    TaskAddActivity_.intent(getActivity())
                            .name("GooglePlayMusic")
                            .description("GooglePlayMusic起動")
                            .trigger(trigger.toJson())
                            .actionOne(action.toJson())
                            .start();
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because each page's key is its own view.
            return view == object;
        }
    }

}
