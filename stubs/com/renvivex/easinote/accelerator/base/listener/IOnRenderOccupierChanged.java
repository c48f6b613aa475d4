// A stand-in for the display maker's render accelerator library, which can't be had here: the
// listener of render occupier changes.
package com.renvivex.easinote.accelerator.base.listener;

public interface IOnRenderOccupierChanged {
    void onRenderOccupierChanged(String occupierPackageName, boolean enable);
}
