/*
 * A unit of work whose run may throw MonetException to its caller.
 */
package com.aldaria.android.interfaces;

import com.solberen.webclient.exception.MonetException;

public interface Action {
    
    void run() throws MonetException;
    
}
