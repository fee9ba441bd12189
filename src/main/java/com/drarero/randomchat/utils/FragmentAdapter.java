package com.drarero.randomchat.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drarero.randomchat.fragments.Chats;
import com.drarero.randomchat.fragments.Discover;
import com.drarero.randomchat.fragments.Groups;

// Home's tabs
public class FragmentAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Chats", "Discover", "Groups"};

    public FragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new Chats();
        } else if (position == 1) {
            return new Discover();
        }
        return new Groups();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
