package com.huawei.hmf.tasks;

/** Stand-in for Huawei's hmf task failure callback (not served by any registry). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
