/*
 * Read-only speed settings: an integer status switch and the lowest and highest allowed
 * multipliers as doubles.
 */
package com.norlatro.layout.bean;

/**
 * H5加速配置：status为1时显示加速浮标，倍数范围min~max
 */
public class H5SpeedConfig {
    private int status;
    private double min;
    private double max;

    public int getStatus() {
        return status;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
