package com.galtefen.basemoudle.gdt;

/**
 * Dialog button callback where confirm must be implemented and cancle is an optional no-op.
 */
public abstract class OnDialogOnclikListener {
    protected void cancle() {
    }

    protected abstract void confirm();
}
