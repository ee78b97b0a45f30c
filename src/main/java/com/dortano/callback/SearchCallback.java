package com.dortano.callback;

public interface SearchCallback<T> {
    void onBlueToothSeaching(T device);
}
