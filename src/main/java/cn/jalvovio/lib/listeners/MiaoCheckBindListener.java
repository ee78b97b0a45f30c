package cn.jalvovio.lib.listeners;

public interface MiaoCheckBindListener {
    /** 1 free, 2 bound by another user, 3 bound by this user. */
    void onCheckBindRespone(int status);

    void onError(int code, String msg);
}
