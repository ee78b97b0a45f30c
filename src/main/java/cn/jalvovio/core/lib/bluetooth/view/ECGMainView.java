/*
 * Arranges ECG strips in a grid six columns wide. Each setData call builds a new ECGView with its
 * scaling settings and appends it. onMeasure sizes the container to six 276 px columns and enough
 * rows for the children. onLayout places children left to right and starts a new row after every
 * sixth one, using each child's measured size, so measuring has to come before layout.
 */
package cn.jalvovio.core.lib.bluetooth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 心电主视图
 */
public class ECGMainView extends LinearLayout {
    private Context context;
    private int  columnCount=6;//每行列数，满后换行
    public ECGMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ECGMainView(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int curLeft = 0;
        int curTop = 1;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            curLeft+=childWidth;
            // Index 0 stays on row 1, while indices 6, 12 and so on open a new row with curLeft
            // reset to this child's width; with 276 px children, child 7 spans x 276 to 552 on row
            // 2.
            if(i % columnCount == 0&&i!=0){
                curTop+=1;
                curLeft=childWidth;
            }
            child.layout(curLeft-childWidth, curTop*childHeight-childHeight, curLeft, curTop*childHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int  width=276*columnCount;
        int  height=0;
        int curTop = 1;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0; ECGView ignores it and reports its own fixed
            // 276 by 401 size.
            child.measure(0, 0);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            if(i % columnCount == 0&&i!=0){
                curTop+=1;
            }
            // Height ends as the last child's height times the row count, e.g. seven 401 px
            // children make 2 rows and 802 px; with no children it stays 0.
            height=childHeight*curTop;
        }
        this.setMeasuredDimension(width,height);
    }
    public void setData(List<Float> list,int ecgDataMax,float ecgDataSize){
        ECGView ecgView=new ECGView(context);
        ecgView.setEcgDataMax(ecgDataMax);
        ecgView.setData(list);
        ecgView.setEcgDataSize(ecgDataSize);
        addView(ecgView);
    }
}
