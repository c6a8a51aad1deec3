package com.huawei.hmf.tasks;

/** Stand-in for Huawei's hmf task success callback (not served by any registry). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
