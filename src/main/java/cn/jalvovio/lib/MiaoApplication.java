package cn.jalvovio.lib;

import cn.jalvovio.core.lib.MiaoCore;

/**
 * The SDK's entry point for the app: init, then getMiaoHealthManager. MiaoCore holds the work.
 */
public class MiaoApplication extends MiaoCore {
}
