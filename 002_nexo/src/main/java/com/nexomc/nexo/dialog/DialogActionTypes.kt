package com.nexomc.nexo.dialog

/**
 * Kinds of action a dialog button can run, named by `action.type` in config.
 */
enum class DialogActionTypes {
    OPEN_URL,
    RUN_COMMAND,
    SUGGEST_COMMAND,
    CHANGE_PAGE,
    CLIPBOARD,
    SHOW_DIALOG,
    CUSTOM,
    DYNAMIC_RUN_COMMAND,
    DYNAMIC_CUSTOM,
    ;

}
