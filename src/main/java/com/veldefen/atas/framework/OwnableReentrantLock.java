/*
 * ReentrantLock whose protected getOwner is made public, exposing the holding thread.
 */
package com.veldefen.atas.framework;

import java.util.concurrent.locks.ReentrantLock;

public class OwnableReentrantLock extends ReentrantLock {

    @Override
    public Thread getOwner() {
        return super.getOwner();
    }
}
