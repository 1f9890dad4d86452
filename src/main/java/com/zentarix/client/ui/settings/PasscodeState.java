package com.zentarix.client.ui.settings;

public enum PasscodeState {
    SELECT_PASSCODE_STATE,
    ENTER_PASSCODE,
    RE_ENTER_PASSCODE

}
