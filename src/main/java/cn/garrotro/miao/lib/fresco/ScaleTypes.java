/*
 * Aliases five of Fresco's ScalingUtils scale types as static constants, so callers can pass them
 * to setActualImageScaleType without importing ScalingUtils.
 */
package cn.garrotro.miao.lib.fresco;

import com.facebook.drawee.drawable.ScalingUtils;

public class ScaleTypes {

    public final static ScalingUtils.ScaleType 
            FIT_XY = ScalingUtils.ScaleType.FIT_XY,
            FIT_CENTER = ScalingUtils.ScaleType.FIT_CENTER,

            CENTER = ScalingUtils.ScaleType.CENTER,
            CENTER_INSIDE = ScalingUtils.ScaleType.CENTER_INSIDE,
            CENTER_CROP = ScalingUtils.ScaleType.CENTER_CROP;

}
