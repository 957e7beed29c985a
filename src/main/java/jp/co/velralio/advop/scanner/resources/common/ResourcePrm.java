/*
 * Defines string constants for keys and message identifiers, with no state or methods. Each field
 * is a compile-time constant, so the Java compiler inlines its value into every class that refers
 * to it, and those classes must be recompiled when a value changes. Plain snake_case keys sit at
 * the top, the user1 to user5 scan size keys in the middle, and msg_-prefixed message IDs fill the
 * rest. No two constants share a value.
 */
package jp.co.velralio.advop.scanner.resources.common;

/**
 * リソースActivityのExtra
 * 
 */
public class ResourcePrm {

	/**
	 * The four scan job keys here carry no msg_ prefix. SCAN_JOB_STOPPED ("scan_job_stopped") is a
	 * different value from PRM_MESSAGE_ID_SCAN_JOB_STOP ("msg_scn_scan_job_stop"), so the two
	 * cannot stand in for each other.
	 */
	public static final String SCAN_JOB_STOPPED = "scan_job_stopped";
	public static final String SCAN_JOB_ABORTED = "scan_job_aborted";
	/**
	 * These two are only names. The class defines no type for the value stored under either key,
	 * so every writer and reader of a key must agree on that type themselves.
	 */
	public static final String REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL = "remaining_time_of_waiting_next_original";
	public static final String RESET_ORIGINAL_COUNT = "reset_original_count";
	
    /**
     * For short generic keys such as "key" and "apli_name", the exact spelling is the whole
     * contract. A literal with a typo still compiles, but a misspelt constant name does not, which
     * is why callers refer to the constant.
     */
    public static final String APLI_NAME = "apli_name";
    public static final String MESSAGE_ID = "message_id";
    /**
     * ADDITIONAL_INFO is the only camelCase value ("additionalInfo") among the snake_case keys, so
     * any hand-written match must keep that capitalisation. It shares its wording with
     * Message.getAdditionalInfo, but nothing here ties the two together.
     */
    public static final String ADDITIONAL_INFO = "additionalInfo";
    public static final String TRAY_ID = "tray_id";
    public static final String KEY = "key";
    /**
     * Every key in this top block is its constant name in lowercase with underscores kept, for
     * example SCAN_JOB_STATE gives "scan_job_state". ADDITIONAL_INFO is the one exception.
     */
    public static final String SCAN_JOB_STATE = "scan_job_state";
    public static final String IS_PREVIEW = "is_preview";

    /** 用紙サイズ(リソースのサイズ変更) */
    public static final String PAPER_SIZE = "paper_size";
	/** 生成イメージサイズ自由サイズ */
	public static final String ORIGINAL_SIZE_CUSTOM_X_RANGE = "original_size_custom_x_range";
	/** 生成イメージサイズ自由サイズ */
	public static final String ORIGINAL_SIZE_CUSTOM_Y_RANGE = "original_size_custom_y_range";	
    

	//システム連携、ctf/etl用　SSM登録/初期化 エラーフラグ
	public static final String PRM_MESSAGE_ID_REGIST_INIT_VALUE = "msg_regist_init_value";
	/**
	 * The two registration IDs differ only in init versus factory. Both use the bare msg_ prefix,
	 * unlike the msg_scn_ IDs that follow.
	 */
	public static final String PRM_MESSAGE_ID_REGIST_FACTORY_VALUE = "msg_regist_factory_value";
	
	//追加言語
	public static final String PRM_MESSAGE_ID_PUT_FEE_COIN_BOX = "msg_scn_put_fee_coin_box";
	/**
	 * From here on most message IDs are msg_scn_ followed by the lowercased part of the name after
	 * PRM_MESSAGE_ID_. For example, PRM_MESSAGE_ID_SET_KEY_CARD gives "msg_scn_set_key_card".
	 * Keeping that form lets a value be read off its name.
	 */
	public static final String PRM_MESSAGE_ID_INPUT_USER_CODE_FUNC = "msg_scn_input_user_code_func";
	public static final String PRM_MESSAGE_ID_INPUT_USER_CODE_INCORRECT = "msg_scn_input_user_code_incorrect";
	public static final String PRM_MESSAGE_ID_SET_KEY_CARD = "msg_scn_set_key_card";
	public static final String PRM_MESSAGE_ID_SET_KEY_CARD_FUNC = "msg_scn_set_key_card_func";
	/**
	 * The call program and history entries use msg_ without scn. Their values do not always repeat
	 * the constant name letter for letter, so the value, not the name, is the reference when
	 * searching.
	 */
	public static final String PRM_MESSAGE_ID_CALL_PROGRAM_CANNT_ADD_SOME_SETTIGS = "msg_call_program_cannt_add_some_settings";
	public static final String PRM_MESSAGE_ID_SET_KEY_COUNTER = "msg_scn_set_key_counter";
	public static final String PRM_MESSAGE_ID_PUT_FEE_COIN_BOX_FUNC = "msg_scn_put_fee_coin_box_func";
	/**
	 * Several IDs come in pairs with and without a _func suffix, such as SET_KEY_COUNTER and
	 * SET_KEY_COUNTER_FUNC. Each is a separate value, and nothing here makes one fall back to the
	 * other.
	 */
	public static final String PRM_MESSAGE_ID_SET_KEY_COUNTER_FUNC = "msg_scn_set_key_counter_func";
	public static final String PRM_MESSAGE_ID_HISTORY_CANNT_ADD_SOME_SETTINGS = "msg_history_cannt_add_some_settings";
	public static final String PRM_MESSAGE_ID_CAPTURE_FILE_MAX = "msg_scn_capture_file_max";
	public static final String PRM_MESSAGE_ID_NOTIFY_FOREGROUND_APP_ERROR = "msg_scn_notify_foreground_app_error";
	public static final String PRM_MESSAGE_ID_CALL_PROGRAM_CANNT_ADD_SOME_DEST_SETTINGS = "msg_call_program_cannt_add_some_dest_settings";
	public static final String PRM_MESSAGE_ID_CALL_PROGRAM_CANNT_ADD_SOME_DEST = "msg_call_program_cannt_add_some_dest";
	public static final String PRM_MESSAGE_ID_HISTORY_CANNT_ADD_SOME_DEST_SETTINGS = "msg_history_cannt_add_some_dest_settings";
	public static final String PRM_MESSAGE_ID_HISTORY_CANNT_ADD_SOME_DEST = "msg_history_cannt_add_some_dest";
	public static final String PRM_MESSAGE_ID_HISTORY_DEST_WILL_BE_CANCELLED ="msg_history_dest_will_be_cancelled";
	/**
	 * The DELI group runs down to DELI_SPOOL_FILE_FULL with SECU entries mixed in. Some DELI IDs
	 * have a _CER twin whose value differs only by that suffix, such as DELI_MAIL_SIZE_OVER and
	 * DELI_MAIL_SIZE_OVER_CER.
	 */
	public static final String PRM_MESSAGE_ID_DELI_SEND_ERR = "msg_scn_deli_send_err";
	public static final String PRM_MESSAGE_ID_DELI_HOST_ERROR = "msg_scn_deli_host_error";
	public static final String PRM_MESSAGE_ID_DELI_MAIL_ERROR = "msg_scn_deli_mail_error";
	public static final String PRM_MESSAGE_ID_DELI_PAGENO_LIMIT_SEND = "msg_scn_deli_pageno_limit_send";
	public static final String PRM_MESSAGE_ID_DELI_CERTIFI_ERR = "msg_scn_deli_certifi_err";
	public static final String PRM_MESSAGE_ID_DELI_AUTO_RES_PRINTING = "msg_scn_deli_auto_res_printing";
	public static final String PRM_MESSAGE_ID_DELI_BUFFER_FULL_CANCEL = "msg_scn_deli_buffer_full_cancel";
	public static final String PRM_MESSAGE_ID_DELI_CNCT_ERR = "msg_scn_deli_cnct_err";
	public static final String PRM_MESSAGE_ID_DELI_FILE_SIZE_FULL_CANCEL = "msg_scn_deli_file_size_full_cancel";
	public static final String PRM_MESSAGE_ID_DELI_HDD_FULL = "msg_scn_deli_hdd_full";	
	public static final String PRM_MESSAGE_ID_DELI_MAIL_LIMIT_REQ_SEND = "msg_scn_deli_mail_limit_req_send";
	public static final String PRM_MESSAGE_ID_DELI_MAIL_LIMIT_REQ_SEND_CER = "msg_scn_deli_mail_limit_req_send_cer";
	public static final String PRM_MESSAGE_ID_DELI_MAIL_SIZE_OVER = "msg_scn_deli_mail_size_over";
	public static final String PRM_MESSAGE_ID_DELI_MAIL_SIZE_OVER_CER = "msg_scn_deli_mail_size_over_cer";
	public static final String PRM_MESSAGE_ID_DELI_MEM_FULL_CANCEL = "msg_scn_deli_mem_full_cancel";
	public static final String PRM_MESSAGE_ID_DELI_MEM_FULL_REQ_SEND = "msg_scn_deli_mem_full_req_send";	
	public static final String PRM_MESSAGE_ID_DELI_PAGE_FULL_SEND = "msg_scn_deli_page_full_send";
	public static final String PRM_MESSAGE_ID_DELI_RES_PRINTING = "msg_scn_deli_res_printing";
	public static final String PRM_MESSAGE_ID_SECU_RCPT_CERT_OUTSIDE_TERM = "msg_scn_secu_rcpt_cert_outside_term";
	public static final String PRM_MESSAGE_ID_DELI_SPOOL_FILE_FULL = "msg_scn_deli_spool_file_full";	
	/**
	 * The G03 and G04 suffixes are copied into the values unchanged. Here they do nothing more
	 * than tell the two IDs apart.
	 */
	public static final String PRM_MESSAGE_ID_SECU_DELI_ERR_G03 = "msg_scn_secu_deli_err_g03";	
	public static final String PRM_MESSAGE_ID_SECU_DELI_ERR_G04 = "msg_scn_secu_deli_err_g04";
	public static final String PRM_MESSAGE_ID_SECU_SMIME_CERT_OUTSIDE_TERM = "msg_scn_secu_smime_cert_outside_term";
	

	
	//システム連携、ctf/etl用　ジョブ進捗表示エラーフラグ	
	public static final String PRM_MESSAGE_ID_DSM_DESTINATION_LIMIT_ERR = "msg_dsm_destination_limit_err";
	
	//システム連携、ctf/etl用　スキャナエラーフラグ
	public static final String PRM_MESSAGE_ID_ORG_SIZE_TOO_LARGE = "msg_scn_org_size_too_large";
	/**
	 * The scanner group mixes msg_scn_ IDs with four bare msg_ ones: OTHER_ERROR, BAD_REQUEST,
	 * DO_NOT_HAVE_ACCESS_PRIVILEGES and START_RESERVE_DLG. The prefix alone therefore does not
	 * show which group an ID is listed under.
	 */
	public static final String PRM_MESSAGE_ID_SCAN_HDD_MLB_ERROR = "msg_scn_scan_hdd_mlb_error";
	public static final String PRM_MESSAGE_ID_OTHER_ERROR = "msg_other_error";
	public static final String PRM_MESSAGE_ID_SCAN_JOB_STOP = "msg_scn_scan_job_stop";
	public static final String PRM_MESSAGE_ID_SCAN_JOB_STOPKEY = "msg_scn_scan_job_stopkey";
	public static final String PRM_MESSAGE_ID_ORG_REMAIN = "msg_scn_org_remain";
	public static final String PRM_MESSAGE_ID_ORG_REMOVE = "msg_scn_org_remove";
	public static final String PRM_MESSAGE_ID_BAD_REQUEST = "msg_bad_request";
	public static final String PRM_MESSAGE_ID_MEM_RESOURCE_USED = "msg_scn_mem_resource_used";
	public static final String PRM_MESSAGE_ID_DO_NOT_HAVE_ACCESS_PRIVILEGES = "msg_do_not_have_access_privileges";
	public static final String PRM_MESSAGE_ID_SCAN_HDD_ERROR = "msg_scn_scan_hdd_error";
	public static final String PRM_MESSAGE_ID_SCAN_SIZE_TOO_SMALL_USE_GLASS = "msg_scn_scan_size_too_small_use_glass";
	public static final String PRM_MESSAGE_ID_DELI_HISTORY_FULL = "msg_scn_deli_history_full";
	public static final String PRM_MESSAGE_ID_DELI_HISTORY_FULL_CERTIFY = "msg_scn_deli_history_full_certify";
	public static final String PRM_MESSAGE_ID_SCAN_USED = "msg_scn_scan_used";
	public static final String PRM_MESSAGE_ID_SCAN_USED_ORG = "msg_scn_scan_used_org";
	public static final String PRM_MESSAGE_ID_SCAN_USED_WAIT = "msg_scn_scan_used_wait";
	/**
	 * The value here reads authenticated_by_device while the name says AUTH_BY_DEVICE, so text
	 * searches must use the value.
	 */
	public static final String PRM_MESSAGE_ID_AUTH_BY_DEVICE = "msg_scn_authenticated_by_device";
	public static final String PRM_MESSAGE_ID_WHITE_PAPER = "msg_scn_white_paper";
	/**
	 * The SP_AUTO_PAPER IDs here and the SP_PAPER IDs further down form parallel sets with the
	 * same EMPTY, EMPTY_MANTRAY, EMPTY_ROLL and END endings. Their values differ only by the auto_
	 * part.
	 */
	public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_EMPTY = "msg_scn_sp_auto_paper_empty";
	public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_EMPTY_MANTRAY = "msg_scn_sp_auto_paper_empty_mantray";
	public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_EMPTY_ROLL = "msg_scn_sp_auto_paper_empty_roll";
	public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_END = "msg_scn_sp_auto_paper_end";
	public static final String PRM_MESSAGE_ID_BW_COMPRESSION_AUTO_SELECT_DEFAULT = "msg_scn_bw_compression_auto_select_default";
	/**
	 * BACK_NUM, BACK_ORG_SHEET_NUM and the later BACK_ORG_SHEET_NUM_ADDRESS_SELECT are three
	 * distinct values. The last one extends the second with an _address_select suffix.
	 */
	public static final String PRM_MESSAGE_ID_BACK_NUM = "msg_scn_back_num";
	public static final String PRM_MESSAGE_ID_SIZE_DPX_ORG_NO_SEL = "msg_scn_size_dpx_org_no_sel";
	public static final String PRM_MESSAGE_ID_START_RESERVE_DLG = "msg_start_reserve_dlg";
	public static final String PRM_MESSAGE_ID_SP_LINGER_STPL_KEY_RESET ="msg_scn_sp_linger_stpl_key_reset";
	public static final String PRM_MESSAGE_ID_SCAN_SIZE_UNKNOWN = "msg_scn_scan_size_unknown";
	public static final String PRM_MESSAGE_ID_BACK_ORG_SHEET_NUM = "msg_scn_back_org_sheet_num";
	

	//GC用
	public static final String PRM_MESSAGE_ID_COL_REG_SAM_PEND =  "msg_scn_col_reg_sam_pend";
	/**
	 * The three SCAN_ALL stop IDs nest by suffix: all_job_stop, all_own_job_stop and
	 * all_own_job_stop_scan_delete. A prefix match on "msg_scn_scan_all_own_job_stop" would catch
	 * two of them.
	 */
	public static final String PRM_MESSAGE_ID_SCAN_ALL_JOB_STOP = "msg_scn_scan_all_job_stop";
	public static final String PRM_MESSAGE_ID_SCAN_ALL_OWN_JOB_STOP = "msg_scn_scan_all_own_job_stop";
	public static final String PRM_MESSAGE_ID_SCAN_ALL_OWN_JOB_STOP_SCAN_DELETE = "msg_scn_scan_all_own_job_stop_scan_delete";

	/**
	 * SP_AUTO_EXIT_REMOVE and SP_EXIT_REMOVE follow the same auto versus plain pairing as the SP
	 * paper IDs above.
	 */
	public static final String PRM_MESSAGE_ID_SP_AUTO_EXIT_REMOVE = "msg_scn_sp_auto_exit_remove";
	public static final String PRM_MESSAGE_ID_SP_EXIT_REMOVE = "msg_scn_sp_exit_remove";
	public static final String PRM_MESSAGE_ID_SP_PAPER_EMPTY = "msg_scn_sp_paper_empty";
	public static final String PRM_MESSAGE_ID_SP_PAPER_EMPTY_MANTRAY = "msg_scn_sp_paper_empty_mantray";
	public static final String PRM_MESSAGE_ID_SP_PAPER_EMPTY_ROLL = "msg_scn_sp_paper_empty_roll";
	public static final String PRM_MESSAGE_ID_SP_PAPER_END = "msg_scn_sp_paper_end";
	

	/** 「ユーザー1」のキー(スキャンサイズが未定でも有効ボタン制御の為扱う）*/
	public static final String PRM_SCANSIZE_USER1 = "user1";
	/** 「ユーザー2」のキー(スキャンサイズが未定でも有効ボタン制御の為扱う）*/
	public static final String PRM_SCANSIZE_USER2 = "user2";
	/** 「ユーザー3」のキー(スキャンサイズが未定でも有効ボタン制御の為扱う）*/
	public static final String PRM_SCANSIZE_USER3 = "user3";
	/** 「ユーザー4」のキー(スキャンサイズが未定でも有効ボタン制御の為扱う）*/
	public static final String PRM_SCANSIZE_USER4 = "user4";
	/** 「ユーザー5」のキー(スキャンサイズが未定でも有効ボタン制御の為扱う）*/
	public static final String PRM_SCANSIZE_USER5 = "user5";

	//main settings
	public static final String PRM_MESSAGE_ID_DEFAULT_SET_CURRENT_SETTING = "msg_default_set_current_setting";
	/**
	 * The two default-set IDs differ only in current versus factory, like the init and factory
	 * pair in the registration group. This whole group uses the bare msg_ prefix.
	 */
	public static final String PRM_MESSAGE_ID_DEFAULT_SET_FACTORY_SETTING = "msg_default_set_factory_setting";
	public static final String PRM_MESSAGE_ID_CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET = "msg_changeing_machine_settings_then_app_reset";
	/**
	 * MANAGED_OR_RESTORED_PLS_WAIT and MANAGED_OR_RESTORED are separate values; the first adds a
	 * _pls_wait suffix.
	 */
	public static final String PRM_MESSAGE_ID_MANAGED_OR_RESTORED_PLS_WAIT = "msg_managed_or_restored_pls_wait";
	public static final String PRM_MESSAGE_ID_MANAGED_OR_RESTORED = "msg_managed_or_restored";

	//ダイアログ終了監視
	public static final String PRM_MESSAGE_ID_CLOSE_DIALOG = "msg_close_dialog";

	//AC初期起動用エラーダイアログ
	public static final String PRM_MESSAGE_ID_SET_ANY_RESTRICT_DEVICE = "msg_scn_set_any_restrict_device";
	/**
	 * Both restrict device IDs use msg_scn_. RestrictDeviceSettingData does not refer to either of
	 * them.
	 */
	public static final String PRM_MESSAGE_ID_RESTRICT_DEVICE_SELECT = "msg_scn_restrict_device_select";
	
	//共通
	public static final String PRM_MESSAGE_ID_SOME_INVALID_DESTINATION = "msg_some_invalid_destination";
	/**
	 * The PROGRAM IDs from here on share the msg_program_ prefix, while SOME_INVALID_DESTINATION
	 * above them has only msg_.
	 */
	public static final String PRM_MESSAGE_ID_PROGRAM_ACCESS_DENIED = "msg_program_access_denied";
	public static final String PRM_MESSAGE_ID_PROGRAM_ADDRESSBOOK_RELOADED = "msg_program_addressbook_reloaded";
	public static final String PRM_MESSAGE_ID_PROGRAM_DEST_WILL_BE_CANCELLED = "msg_program_dest_will_be_cancelled";
	public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_DESTINATIONS_TO = "msg_program_cannt_add_destinations_to";
	public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_PROTECTED_FOLDER = "msg_program_cannt_add_protected_folder";
	public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_UNACCESSED_DEST = "msg_program_cannt_add_unaccessed_dest";
	public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_DELETED_DEST = "msg_program_cannt_add_deleted_dest";
	public static final String PRM_MESSAGE_ID_PROGRAM_NO_ACCESS_AUTH_CALL = "msg_program_no_access_auth_call";

	/**
	 * This is a separate value from PROGRAM_NO_ACCESS_AUTH_CALL even though both share the
	 * no_access_auth stem.
	 */
	public static final String PRM_MESSAGE_ID_PROGRAM_NO_ACCESS_AUTH_EDIT_OR_REGIST = "msg_program_no_access_auth_edit_or_regist";
	
	//scan
	public static final String PRM_MESSAGE_ID_RBUSY_O_APL = "msg_scn_rbusy_o_apl";
	/**
	 * RBUSY_O_APL and RBUSY_M_APL differ by one letter in both name and value, so a slip between
	 * them still compiles.
	 */
	public static final String PRM_MESSAGE_ID_RBUSY_M_APL = "msg_scn_rbusy_m_apl";
	/**
	 * The CERTIFICATION_WARN IDs share one stem and add _confirm, _oneshot_confirm, _usercode or
	 * _admin_confirm; each suffix gives its own value.
	 */
	public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN = "msg_scn_certification_warn";
	public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_CONFIRM = "msg_scn_certification_warn_confirm";
	public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_ONESHOT_CONFIRM = "msg_scn_certification_warn_oneshot_confirm";
	public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_USERCODE = "msg_scn_certification_warn_usercode";
	public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_ADMIN_CONFIRM = "msg_scn_certification_warn_admin_confirm";
	public static final String PRM_MESSAGE_ID_NOT_USE_APPLICATION = "msg_scn_not_use_application";
	public static final String PRM_MESSAGE_ID_LOGOUT_ORG_END_COPY = "msg_scn_logout_org_end_copy";
	/**
	 * The four wait IDs combine non_sadf or sadf with ever or ctdn, one value per combination. For
	 * example, SCAN_SADF_CTDN_WAIT is "msg_scn_scan_sadf_ctdn_wait".
	 */
	public static final String PRM_MESSAGE_ID_SCAN_NON_SADF_EVER_WAIT = "msg_scn_scan_non_sadf_ever_wait";
	public static final String PRM_MESSAGE_ID_SCAN_SADF_EVER_WAIT = "msg_scn_scan_sadf_ever_wait";
	public static final String PRM_MESSAGE_ID_SCAN_NON_SADF_CTDN_WAIT = "msg_scn_scan_non_sadf_ctdn_wait";
	public static final String PRM_MESSAGE_ID_SCAN_SADF_CTDN_WAIT = "msg_scn_scan_sadf_ctdn_wait";
	/**
	 * The three frame size over IDs share one stem and end in _orgback, _rotate or _restart.
	 */
	public static final String PRM_MESSAGE_ID_SCAN_FRAME_SIZE_OVER_ORGBACK = "msg_scn_scan_frame_size_over_orgback";
	public static final String PRM_MESSAGE_ID_SCAN_FRAME_SIZE_OVER_ROTATE = "msg_scn_scan_frame_size_over_rotate";
	public static final String PRM_MESSAGE_ID_SCAN_FRAME_SIZE_OVER_RESTART = "msg_scn_scan_frame_size_over_restart";
	public static final String PRM_MESSAGE_ID_BACK_ORG_SHEET_NUM_ADDRESS_SELECT = "msg_scn_back_org_sheet_num_address_select";

}
