/*
 * Concrete message center screen that adds nothing to MessageCenterActivityBase.
 */
package com.belratix.app.activity;

import com.belratix.dolphin.activity.MessageCenterActivityBase;

public class MessageCenterActivity extends MessageCenterActivityBase {
}
