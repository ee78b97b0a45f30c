/*
 * Feeds examination-report list fragments to a view pager and takes each tab title from the
 * fragment's "name" argument. Nothing is shown until addExaminationReportListFragments first
 * creates the list; before that, getCount is 0 and getItem yields null.
 */
package com.seltavik.jkehrvip.modules.me.archives.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltavik.jkehrvip.modules.me.archives.ExaminationReportListFragment;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检报告列表翻页Adapter
 */
public class ExaminationReportPagerAdapter extends FragmentPagerAdapter {

    private List<ExaminationReportListFragment> fragments;

    public ExaminationReportPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return CollectionUtils.isEmpty(fragments) ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Goes through getItem, so an empty adapter, missing arguments or a missing "name" key all
        // give a null title.
        Fragment fragment = getItem(position);
        if (fragment != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                return arguments.getString("name");
            }
        }
        return null;
    }

    /**
     * 根据体检报告Fragment集合更新
     */
    public void addExaminationReportListFragments(List<ExaminationReportListFragment> examinationReportListFragments) {
        // New fragments go after existing ones; for example, adding three and then two leaves five
        // pages. A null argument still triggers notifyDataSetChanged.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        if (examinationReportListFragments != null) {
            fragments.addAll(examinationReportListFragments);
        }
        notifyDataSetChanged();
    }

}
