/*
 * Gathers under one holder the resource ids this module reads: the EcgRealTimeView attribute array
 * and each attribute's index in it, taken from the app's generated R class. Neither class can be
 * instantiated.
 */
package com.torvolio;

import com.seltavik.jkehrvip.R;

/**
 * 模块资源 id
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        public static final int[] EcgRealTimeView = R.styleable.EcgRealTimeView;
        /**
         * Each int here is the position of that attribute within the EcgRealTimeView array.
         */
        public static final int EcgRealTimeView_ecg_wave_color = R.styleable.EcgRealTimeView_ecg_wave_color;
        public static final int EcgRealTimeView_ecg_wave_bg_thin_color = R.styleable.EcgRealTimeView_ecg_wave_bg_thin_color;
        public static final int EcgRealTimeView_ecg_wave_bg_bold_color = R.styleable.EcgRealTimeView_ecg_wave_bg_bold_color;
        public static final int EcgRealTimeView_ecg_wave_width = R.styleable.EcgRealTimeView_ecg_wave_width;
        public static final int EcgRealTimeView_ecg_wave_thin_width = R.styleable.EcgRealTimeView_ecg_wave_thin_width;
        public static final int EcgRealTimeView_ecg_wave_bold_width = R.styleable.EcgRealTimeView_ecg_wave_bold_width;
    }
}
