package cn.jalvovio.lib;

/**
 * The SDK's manager for elder care, which MiaoCore hands out; the app calls none of its members.
 */
public interface MiaoHealthElder {
}
