/*
 * Stored preference key names; the last three follow ADSetBean's onPauseTime, No_Permission and
 * Dialog_Upload fields.
 */
package com.galtefen.basemoudle.constants;

public interface SPContanstans {

    String USER_INFO = "USER_INFO";
    String ORDER_CODE = "ORDER_CODE";
    String SP_ONPAUSETIME = "SP_ONPAUSETIME";
    String SP_NO_PERMISSION = "SP_NO_PERMISSION";
    String SP_DIALOG_UPLOAD = "SP_DIALOG_UPLOAD";

}
