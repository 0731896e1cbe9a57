// Stand-in for Glide's Priority enum (Glide is not served here): the order in which loads are started.
package com.bumptech.glide;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
