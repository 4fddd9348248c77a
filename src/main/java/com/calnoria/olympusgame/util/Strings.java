/*
 * Collects string constants whose values are mostly lowercase, underscore-separated identifiers
 * such as loading_cage, which code elsewhere can pass around instead of writing the literals by
 * hand. The interface declares no methods and holds no mutable state. Each field is implicitly
 * public, static and final, so there is no setup or call order to respect. Because each
 * initializer is a string literal, each field is a compile-time constant that javac copies into
 * the classes that read it, so a changed value reaches a caller only after that caller is
 * recompiled. A few entries break the lowercase pattern with camel case, capitals, a trailing
 * space or whole English sentences, and any comparison sees exactly those characters.
 */
package com.calnoria.olympusgame.util;

/**
 * Code refers to these values either as Strings.NAME or, in a class that implements this
 * interface, by the bare constant name. Since the values are compile-time constants, they can also
 * serve as case labels in a switch over a String.
 */
public interface Strings {

  /**
   * Most constants are named after their own value in upper case. If these identifiers are matched
   * against text stored outside the code, the value is what must stay stable: renaming the Java
   * constant changes only source code, while editing the value changes what gets matched.
   */
  String ERROR_LOADING_FRIEND_CAGE = "error_loading_friend_cage";
  String INVENTORY_NOT_LOADED_YET = "inventory_not_loaded_yet";
  String FRIEND_ITEM_EDIT_ERROR = "friend_item_edit_error";
  String FRIEND_HADES_NOT_UNLOCKED = "friend_hades_not_unlocked";
  String LOADING_FRIEND_CAGE = "loading_friend_cage";
  String RESTORING_TRANSACTIONS = "restoring_transactions";
  String BILLING_NOT_SUPPORTED_MESSAGE = "billing_not_supported_message";
  /**
   * The value ends in title while the constant name ends in TITTLE. When looking for where this
   * entry is defined or used as text, search by the value rather than the name; the same holds for
   * the other TITTLE constants further down.
   */
  String BILLING_NOT_SUPPORTED_TITTLE = "billing_not_supported_title";
  String AMAZON_SHOP_TITLE = "amazon_shop_title";
  String AMAZON_SHOP_NOT_SUPPORTED = "amazon_shop_not_suppoted";
  String THERE_IS_NO_GENDER_BIRD = "there_is_no_gender_bird";
  String NO_NEW_GAME = "no_new_game";
  String RESTORE_GAME_BTN = "restore_game_btn";

  String HAS_DONATED_CONS = "has_donated_cons";

  String HAVE_BEEN_BANNED = "have_been_banned";
  String IMG_QUALITY = "img_quality";
  String BROWSE = "browse";
  String INVITATION = "invitation";
  String UNLOCK_WORLDS = "unlock_worlds";
  String TRY_MODE_SHOP = "try_mode_shop";
  String TAP_JOY_INSTALL_TXT = "tap_joy_install_txt";
  /**
   * The value joins your and friends with no underscore, as yourfriends_text, so a search for
   * your_friends will not find it.
   */
  String YOUR_FRIENDS_TEXT = "yourfriends_text";
  String PETSHOP_TEXT = "petshop_text";
  String PETBONES_TEXT = "petbones_text";
  String CROSSBREEDLAB_TEXT = "crossbreedlab_text";
  String PETCOIN_TEXT = "petcoin_text";
  String TASKS_TEXT = "tasks_text";
  String FARM_UPGRADE_DISABLE = "farm_upgrade_disable";
  String UPGRADE_DISABLE_BY_LEVEL = "upgrade_disable_by_level";
  String BUILD_SPEED = "build_speed";
  String SELECT_CREATURES_FOR_RACING = "select_creatures_for_racing";
  String RACING_REWARD_DESC = "racing_reward_desc";
  String FIRST_POSTFIX = "first_postfix";
  String SECOND_POSTFIX = "second_postfix";
  String THIRD_POSTFIX = "third_postfix";
  String MAP_ITEM_CLAIM_TIME = "map_item_claim_time";
  String MAP_ITEM_CLAIM_FOR = "map_item_claim_for";
  String MAP_ITEM_EXP_GAINED = "map_item_exp_gained";
  // format key, filled with the map item number
  String MAP_ITEM_NAME_ = "map_item_name_%1$d";
  /**
   * The format key declared just above gives the same result as these fixed keys.
   * String.format(Locale.ROOT, MAP_ITEM_NAME_, 40) puts the int 40 in place of %1$d and produces
   * map_item_name_40, which is exactly this constant's value. Fixed constants exist only for 1
   * through 40. An argument of 0, 41 or -3 still formats, giving map_item_name_-3 for the last,
   * but matches none of them. A non-integer argument such as a String makes the formatter throw
   * IllegalFormatConversionException.
   */
  String MAP_ITEM_NAME_40 = "map_item_name_40";
  String MAP_ITEM_NAME_39 = "map_item_name_39";
  String MAP_ITEM_NAME_38 = "map_item_name_38";
  String MAP_ITEM_NAME_37 = "map_item_name_37";
  String MAP_ITEM_NAME_36 = "map_item_name_36";
  String MAP_ITEM_NAME_35 = "map_item_name_35";
  String MAP_ITEM_NAME_34 = "map_item_name_34";
  String MAP_ITEM_NAME_33 = "map_item_name_33";
  String MAP_ITEM_NAME_32 = "map_item_name_32";
  String MAP_ITEM_NAME_31 = "map_item_name_31";
  String MAP_ITEM_NAME_30 = "map_item_name_30";
  String MAP_ITEM_NAME_29 = "map_item_name_29";
  String MAP_ITEM_NAME_28 = "map_item_name_28";
  String MAP_ITEM_NAME_27 = "map_item_name_27";
  String MAP_ITEM_NAME_26 = "map_item_name_26";
  String MAP_ITEM_NAME_25 = "map_item_name_25";
  String MAP_ITEM_NAME_24 = "map_item_name_24";
  String MAP_ITEM_NAME_23 = "map_item_name_23";
  String MAP_ITEM_NAME_22 = "map_item_name_22";
  String MAP_ITEM_NAME_21 = "map_item_name_21";
  String MAP_ITEM_NAME_20 = "map_item_name_20";
  String MAP_ITEM_NAME_19 = "map_item_name_19";
  String MAP_ITEM_NAME_18 = "map_item_name_18";
  String MAP_ITEM_NAME_17 = "map_item_name_17";
  String MAP_ITEM_NAME_16 = "map_item_name_16";
  String MAP_ITEM_NAME_15 = "map_item_name_15";
  String MAP_ITEM_NAME_14 = "map_item_name_14";
  String MAP_ITEM_NAME_13 = "map_item_name_13";
  String MAP_ITEM_NAME_12 = "map_item_name_12";
  String MAP_ITEM_NAME_11 = "map_item_name_11";
  String MAP_ITEM_NAME_10 = "map_item_name_10";
  String MAP_ITEM_NAME_9 = "map_item_name_9";
  String MAP_ITEM_NAME_8 = "map_item_name_8";
  String MAP_ITEM_NAME_7 = "map_item_name_7";
  String MAP_ITEM_NAME_6 = "map_item_name_6";
  String MAP_ITEM_NAME_5 = "map_item_name_5";
  String MAP_ITEM_NAME_4 = "map_item_name_4";
  String MAP_ITEM_NAME_3 = "map_item_name_3";
  String MAP_ITEM_NAME_2 = "map_item_name_2";
  /**
   * This is the lowest of the numbered map item names. The fixed series starts at 1, so no
   * map_item_name_0 constant exists to match a zero-based index.
   */
  String MAP_ITEM_NAME_1 = "map_item_name_1";
  String CL_NAME = "cl_name";
  String MESSAGE_YOUR_FRIEND_HINT = "message_your_friend_hint";
  String GOOGLE_PLUS_DIALOG_MSG = "google_plus_dialog_msg";
  String QUALITY = "quality";
  String ANIM_QUALITY = "anim_quality";
  String TXT_QUALITY = "txt_quality";
  /**
   * Unlike the surrounding entries, the part after ga_ is camel case: reportUncaughtExceptions
   * here and dryRun on the next line. String comparison is case-sensitive, so an all-lowercase
   * spelling would not equal these values.
   */
  String GA_REPORT_UNCAUGHT_EXCEPTIONS = "ga_reportUncaughtExceptions";
  String GA_DRY_RUN = "ga_dryRun";
  String GA_API_KEY = "ga_api_key";
  String SI_APP_UID = "si_app_uid";
  /**
   * This value, like the neighbouring app key, secret and consumer entries, is plain identifier
   * text such as flickr_app_secret. No credential itself appears in this interface.
   */
  String FLICKR_APP_KEY = "flickr_app_key";
  String FLICKR_APP_SECRET = "flickr_app_secret";
  String TWITTER = "twitter";
  String TWITTER_APP_CONSUMER = "twitter_app_consumer";
  String TWITTER_APP_CONSUMER_SECRET = "twitter_app_consumer_secret";
  String INSTANT_GROW_SUCCESS = "instant_grow_success";
  String INSTANT_GROW_PROBLEM = "instant_grow_problem";
  String BREED_COMPLETED_NOTIFICATION = "breed_completed_notification";
  String BREED_COMPLETED = "breed_completed";
  String WALLPAPER_SET_NOTE = "wallpaper_set_note";
  String WALLPAPER_TOAST_MESSAGE = "wallpaper_toast_message";
  String INSTANT_GROW_CONFIRM = "instant_grow_confirm";
  String REACHED_MAX_COUNT = "reached_max_count";
  /**
   * DEMOTE_TO_MEMBER, PROMOTE_TO_ELDER and KICK_OUT have camel-case values, and BAN's value starts
   * with a capital B, unlike most entries. Because String.equals and switch labels are
   * case-sensitive, kickout or ban in lowercase would not match them.
   */
  String DEMOTE_TO_MEMBER = "demoteToMember";
  String PROMOTE_TO_ELDER = "promoteToElder";
  String KICK_OUT = "kickOut";
  String BAN = "Ban";
  String STICK_COUNT_FOR_SWITCH = "stick_count_for_switch";
  String STICK_COUNT = "stick_count";
  String CANNOT_CONNECT_TITTLE = "cannot_connect_title";
  String LOW_MEMORY_DEVICE_WARNING = "low_memory_device_warning";
  String CANDY_UPPERCASE = "candy_uppercase";
  String LEVEL = "level";
  String SUCCESS = "success";
  String FAILURE = "failure";
  String DOWNLOADING_SUCCESS = "downloading_success";
  String DOWNLOADING_FAILURE = "downloading_failure";
  String DOWNLOADING_TEXT_WITHOUT_POINT = "downloading_text_without_point";
  String INSTALLING = "installing";
  String DO_YOU_SPEAK_RUSSIAN = "do_you_speak_russian";
  String WAS_DEMOTED_BY = "was_demoted_by";
  String WAS_PROMOTED_BY = "was_promoted_by";
  String WAS_KICKED_OUT_BY = "was_kicked_out_by";
  String SURE_TO_DEMOTE = "sure_to_demote";
  String WAS_DEMOTED = "was_demoted";
  String SURE_TO_PROMOTE = "sure_to_promote";
  String SURE_TO_KICK_OUT = "sure_to_kick_out";
  String SURE_TO_BAN = "sure_to_ban";
  String ELIXIR_HINT = "elixir_hint";
  String CREATURE = "creature";
  String HEYZUP_BORN = "heyzup_born";
  String HEYZUP_LVL_UP = "heyzup_lvl_up";
  String LEVEL_UP_DESCRIPTION_2 = "levelup_description_2";
  String LEVEL_UP_DESCRIPTION = "levelup_description";
  String LEVEL_UP = "levelup";
  String FEATHERS_FOR_INVITING = "feathers_for_inviting";
  String INVITE_ONLY = "invite_only";
  String TOP_CLANS = "topClans";
  String UPDATE = "update";
  String TXT_FOR = "txt_for";
  String TXT_DOWNLOAD = "txt_download";
  /**
   * The value is capitalized as Put, so a lowercase put compares unequal. GET on a later line is
   * all lowercase, so the two do not share a casing convention.
   */
  String PUT = "Put";
  String LOCKED = "locked";
  String LIMIT = "limit";
  String GET = "get";
  /**
   * The trailing underscore lets this value act as a prefix. FOOD + "text" yields food_text, which
   * equals FOOD_TEXT declared near the end of the interface.
   */
  String FOOD = "food_";
  String ADD = "add";
  String USE_DIAMONDS = "use_diamonds";
  String USE_DIAMONDS_DESC = "use_diamonds_desc";
  String USER_PROFILE_URL = "user_profile_url";
  String USER_INFO_DIALOG_TITLE = "user_info_dialog_title";
  String USER_INFO_DIALOG_ACCEPT_BUTTON_TEXT = "user_info_dialog_accept_button_text";
  String USER_INFO_DIALOG_DESCRIPTION = "user_info_dialog_description";
  String USER_INFO_DIALOG_GENDER = "user_info_dialog_gender";
  String USER_INFO_DIALOG_GENDER_FEMALE = "user_info_dialog_gender_female";
  String USER_INFO_DIALOG_GENDER_MALE = "user_info_dialog_gender_male";
  /**
   * The value spells inappshopping with two p's where the constant name has one, both here and in
   * the max-price entry below. Search by the value.
   */
  String AMAZON_INAPPSHOPING_MIN_PRICE = "amazon_inappshopping_min_price";
  String AMAZON_INAPPSHOPING_MAX_PRICE = "amazon_inappshopping_max_price";
  /**
   * The value is wallpaper_description with a double l, unlike the constant name.
   */
  String WALPAPER_DESCRIPTION = "wallpaper_description";
  String CONNECTION_ERROR = "connection_error";
  String UNKNOWN_ERROR = "unknown_error";
  String ERROR_IO_NO_SDCARD = "error_io_no_sdcard";
  String AGO = "ago";
  String BIRD_COUNT = "bird_count";
  String BIRD_COUNT_LIMIT_EQUAL = "bird_count_limit_equal";
  String DAILY_GIFTS_LIMIT_REACHED_MESSAGE = "daily_gifts_limit_reached_message";
  String VIEW_PROFILE = "view_profile";
  String JUST_NOW = "just_now";
  String REQUIRED_INVITE_RAITING = "required_invite_raiting";
  String REQUIRED_JOIN_RAITING = "required_join_raiting";
  String RENAME = "rename";
  String ZEUS_OLYMPUS = "zeus_olympus";
  String NOT_ENOUGH_EXTRA = "not_enough_extra";
  String COLLECTIONS = "collections";
  String NOT_TEMPLE_FOR_HABITAT = "not_temple_for_habitat";
  String NOT_HAVE_CLAN_BUILDING = "not_have_clan_building";
  String CLAN_BUILDING_FULL = "clan_building_full";
  String BIRD_COUNT_LIMIT_MORE = "bird_count_limit_more";
  String BIRD_COUNT_LIMIT_SWITCH_EQUAL = "bird_count_limit_switch_equal";
  String BIRD_COUNT_LIMIT_SWITCH_MORE = "bird_count_limit_switch_more";
  String SORRY = "sorry";
  String EMPTY_CLAN_MESSAGE = "empty_clan_message";
  String NO_CLAN_MESSAGE = "no_clan_message";
  String EDIT = "edit";
  String EDITED_CLAN = "edited_clan";
  String NO_CONNECTION = "no_connection";
  /**
   * The value carries a trailing space and is 13 characters long. It does not equal message_from
   * without the space, and appending a name to it puts a space between message_from and that name.
   */
  String MESSAGE_FROM = "message_from ";
  String BREED_CONFORM_COINS_TEXT = "breed_conform_coins_text";
  String BREEDED = "breeded";
  String BREED_BTN_TEXT = "breed_btn_text";
  String BREED_NOTE = "breed_note";
  String BREED_TEXT = "breed_text";
  String BREED_TITTLE = "breed_title";
  /**
   * The value is an English sentence with spaces and a capital letter, not the lowercase
   * underscore form of most entries. Any lookup or comparison uses these exact characters.
   */
  String EMPTY_BASKET_MESSAGE = "Gift area is empty";
  /**
   * USER_ID and USER_EMAIL keep an underscore in their values, while USER_NAME two lines below
   * maps to username with none.
   */
  String USER_ID = "user_id";
  String USER_EMAIL = "user_email";
  String USER_NAME = "username";
  String RATE_TITLE_2 = "rate_title_2";
  String RATE_TITLE_1 = "rate_title_1";
  String FORGOT_NAME = "forgot_name";
  String SAVE = "save";
  String NAME_ERROR = "name_error";
  String CHANGE_NAME = "change_name";
  String NAME_EXISTS = "name_exists";
  String EXISTING_NAME = "existing_name";
  String EXISTING_ACCOUNT = "existing_account";
  String UNLOCK_GOOD = "unlock_good";
  String AND = "and";
  String RATING_NOTE = "rating_note";
  String LATER = "later";
  String POSTPONE = "postpone";
  String NOT_HABITAT_FOR_CREATURE = "not_habitat_for_creature";
  String REWARD = "reward";
  String GOT_IT = "got_it";
  String HELP = "help";
  String HELP_ONE = "help_one";
  String HELP_TWO = "help_two";
  String HELP_THREE = "help_three";
  String HELP_FOUR = "help_four";
  String HELP_FIVE = "help_five";
  String HELP_SIX = "help_six";
  String HELP_RACING_ONE = "help_racing_one";
  String HELP_RACING_TWO = "help_racing_two";
  String HELP_RACING_THREE = "help_racing_three";
  String HELP_RACING_FOUR = "help_racing_four";
  String HELP_URL = "help_url";
  String ADS_MAX_REACHED = "ads_max_reached";
  String LEAVE = "leave";
  String NOTICE = "notice";
  String INBOX = "inbox";
  String DONT_CHANGE = "dont_change";
  String OFF = "off";
  String ON = "on";
  String TUTORIAL = "tutorial";
  String MUSIC = "music";
  String SOUND = "sound";
  String PRIVACY_POLICY = "privacy_policy";
  String PHOTO_SAVED = "photo_saved";
  String NOT_ENOUGH_MONEY = "not_enough_money";
  String NOT_ENOUGH_MONEY_DESCRIPTION = "not_enough_money_description";
  String UNLOCK = "unlock";
  String WAIT_SHOP_LOADING = "wait_shop_loading";
  String CONFIRM_THEME_BUY = "confirm_theme_buy";
  String CONFIRM_SET_THEME = "confirm_set_theme";
  String CHAT = "chat";
  String CHAT_ROOM_TYPE = "chat_room_type";
  String CHOOSE_NAME = "choose_name";
  String CHANGE_YOUR_NAME = "change_your_name";
  String CLAIM = "claim";
  String CLAIM_IN = "claim_in";
  String CLAIM_GIFTS = "claim_gifts";
  String SHOW = "show";
  /**
   * The constant name ends in CONFRIM, but the value is claim_gift_confirm.
   */
  String CLAIM_GIFT_CONFRIM = "claim_gift_confirm";
  String SHOP = "shop";
  String INSTALL = "install";
  String NO_AVAILABLE_SPACE_IN_HABITAT = "no_available_space_in_habitat";
  String NO_AVAILABLE_SPACE_IN_HABITAT_FROM_INVENTORY = "no_available_space_in_habitat_from_inventory";
  String COMMUNITY = "community";
  String PAY_COIN = "pay_coin";
  String PAY_EXTRA = "pay_extra";
  String PAY_FEATHER = "pay_feather";
  String FEATHER = "feather";
  String FEATHERS = "feathers";
  String COIN = "coin";
  String COINS = "coins";
  String EXTRA_TIMER_TEXT_LAST_REWARD = "extra_timer_text_last_reward";
  String EXTRA_TIMER_TEXT_NO_CREATURE_NO_CARD = "extra_timer_text_no_creature_no_card";
  String EXTRA_TIME_TEXT_ALL_CARDS_OPENED = "extra_timer_text_all_cards_opened";
  String EXTRA_TIMER_TEXT = "extra_timer_text";
  String EXTRA_TIMER_TEXT_NO_CREATURE_HAVE_CARD_HAVE_CREATURE_CARD = "extra_timer_text_no_creature_have_card_have_creature_card";
  String NO_ADULT_ELIGIBLE_CREATURES = "no_edult_eligible_creatures";
  String EXTRA_TIMER_TEXT_HAVE_CREATURE = "extra_timer_text_have_creature";
  String EXTRA_TIMER_TEXT_NO_CREATURE_CARD_HAVE_CARD = "extra_timer_text_no_creature_card_have_card";
  String TEEN_TEXT_M = "teen_text_m";
  String TEEN_TEXT_H_M = "teen_text_h_m";
  String TEEN_TEXT_H = "teen_text_h";
  String NEW_GAME = "new_game";
  /**
   * The constant name drops the E, but the value is rename_success.
   */
  String RENAM_SUCCESS = "rename_success";
  String CREATE_CLAN = "create_clan";
  String SEARCH_FRIEND = "search_friend";
  String SEND = "send";
  String SEND_MESSAGE = "sendMessage";
  String CHANGE_CAGE_NAME = "change_cage_name";
  String CHANGE_CAGE_SUCCESS = "change_cage_success";
  String BUY = "buy";
  String BUY_CAGE = "buy_cage";
  String BUY_CAGE_SUCCESS = "buy_cage_success";
  String BUY_NOW = "buy_now";
  String SELL_STATIC = "sell_static";
  String FILL_STATIC = "fill_static";
  String HIDE_STATIC = "hide_static";
  String ITEM_NAME_STATIC = "item_name_static";
  String SKIP_INTRO = "skip_intro";
  String TEEN_TEXT_ABOUT = "teen_text_about";
  String RESTART = "restart";
  String CANCEL = "cancel";
  String BACK = "back";
  String FRIENDS = "friends";
  String NO_PLACE_KINDERGARDEN = "no_place_kindergarden";
  String KINDERGARDEN_NOTIFICATION = "kindergarden_notification";
  String NOT_ENOUGH_LEVEL_DESCRIPTION = "not_enough_level_description";
  String NO_RESULT = "no_result";
  String CLOSE = "close";
  String CLOSED = "closed";
  String CONNECT_DIALOG_TITLE = "connect_dialog_title";
  String HALLOWEEN_TAKE_CANDY_MESSAGE = "halloween_take_candy_message";
  String HALLOWEEN_REWARD_MESSAGE = "halloween_reward_message";
  String GIFT_DELAY_MESSAGE = "gift_delay_message";
  String STICKER_PURCHASE_MESSAGE = "sticker_purchase_message";
  String UNLOCK_STICKER_PACK = "unlock_sticker_pack";
  String DESCRIPTION = "description";
  String RESTART_NOW = "restart_now";
  String RESTORE_GAME = "restore_game";
  String MOVE_OR_SELL = "move_or_sell";
  String REQUIRED_LEVEL = "required_level";
  String LOADING = "loading";
  String LOADING_CAGE = "loading_cage";
  String CAGE_DATA_IS_NULL = "cage_data_is_null";
  String LOADING_THEME = "loading_theme";
  String NOT_ENOUGH_COIN_TEXT = "not_enough_coin_text";
  String NOT_ENOUGH_FOOD_TEXT = "not_enough_food_text";
  String EXIT_GAME_TEXT = "exit_game_text";
  String QUIT = "quit";
  String FOOD_HARVEST_NOTIFICATION = "food_harvest_notification";
  String FOOD_CONTRACT_ARROW = "food_contract_arrow";
  String NEW_NAME = "new_name";
  String INFO_CROSS_BREED = "info_cross_breed";
  String FREE_CROSS_BREEDS_LEFT = "free_cross_breeds_left";
  String CROSS_BREEDS_LEFT = "cross_breeds_left";
  String WATCH = "watch";
  String COMBINE_GENES = "combine_genes";
  String TAB_INVENTORY = "tab_inventory";
  String TAB_HABITAT = "tab_habitat";
  /**
   * The value is tab_temples, while the constant name spells TEMPELS. The neighbouring
   * TAB_INVENTORY and TAB_HABITAT values match their names directly.
   */
  String TAB_TEMPELS = "tab_temples";
  String NOT_LOADED_YET = "not_loaded_yet";
  String NEED_TWO_CREATURES = "need_two_creatures";
  String PLZ_INPUT_TXT = "plz_input_txt";
  /**
   * The trailing underscore separates this from PLZ_INPUT_TXT one line above and allows suffixing.
   * PLZ_INPUT_TXT_ + "small_device" equals PLZ_INPUT_TXT_SMALL_DEVICE on the next line.
   */
  String PLZ_INPUT_TXT_ = "plz_input_txt_";
  String PLZ_INPUT_TXT_SMALL_DEVICE = "plz_input_txt_small_device";
  String SEARCH = "search";
  String SEARCH_CLAN = "search_clan";
  String SEARCH_ROOM = "search_room";
  String SEARCH_TXT = "search_txt";
  String SELECT = "select";
  String SELECT_CREATURES_FOR_BREED = "select_creatures_for_breed";
  String SELECT_PETS_FOR_BREED = "select_pets_for_breed";
  String LOADING_CREATURES = "loading_creatures";
  String MY_CLAN = "my_clan";
  String COMINGSOON_TEXT = "comingsoon_text";
  String NO_LOGS = "no_logs";
  String OK = "ok";
  String YES = "yes";
  String NO = "no";
  String TAB_CREATURES = "tab_creatures";
  String TAB_GARDEN = "tab_garden";
  String TAB_LOGS = "tab_logs";
  String TAB_ROOMS = "tab_rooms";
  String SHUFLE_TOP_TEXT = "shufle_top_text";
  String SHOW_LATER = "show_later";
  String NO_SEARCH_FOUND_CLAN = "no_search_found_clan";
  String NO_SEARCH_FOUND = "no_search_found";
  String GALLERY_NAME = "gallery_name";
  String PLEASE_WAIT = "please_wait";
  String TRY_LATER = "try_later";
  String ANYONE_CAN_JOIN = "anyone_can_join";
  String REMIND_NOTIFICATION = "remind_notification";
  String RESOURCES = "resources";
  String WELCOME_NOTE = "welcome_note";
  String MSG_EMAIL_TEXT = "msg_email_text";
  String IMAGE_DIR = "image_dir";
  String WELCOME_NOTE_2 = "welcome_note_2";
  String POST_SUCCESS = "post_success";
  String EARN_FREE_BONES = "earn_free_bones";
  String COLLECTION_COMPLETE = "collection_complete";
  String COLLECTION_NOTE = "collection_note";
  String REWARD_NOTE = "reward_note";
  String EMAIL = "email";
  String EMAIL_SENDING_PROBLEM = "email_sending_problem";
  String COLLECTION = "collection";
  String SERVER_ERROR_NOTE = "server_error_note";
  String DOWNLOADING_TEXT = "downloading_text";
  String FB_CONNECT = "fb_connect";
  String START_SURVEY = "start_survey";
  /**
   * The constant name says MASSAGE, but the value is fb_message.
   */
  String FB_MASSAGE = "fb_message";
  String FEEDBACK_DIALOG_TITLE = "feedback_dialog_title";
  String FEEDBACK_DIALOG_MESSAGE = "feedback_dialog_message";
  String TEXT_FB_CONNECT = "text_fb_connect";
  String CONNECT_WITH_FACEBOOK_TEXT = "connectwithfacebook_text";
  String HAS_LEFT_CLAN = "has_left_clan";
  String FRIEND_ADD_SUCCESS = "friend_add_success";
  String NOTICE_FB_CONNECT = "notice_fb_connect";
  String FACEBOOK = "facebook";
  String SHARE = "share";
  String SHARE_GOOGLE_PLUS = "share_google_plus";
  String CLEAN_CAGE_TEXT = "clean_cage_text";
  String CLEAN_CAGE_TITLE = "clean_cage_title";
  String APP_NAME = "app_name";
  String APP_NAME_SHORT = "app_name_short";
  String APP_TYPE = "app_type";
  String UNLOCKS_AT = "unlocks_at";
  String UNLOCKS_AT_LEVEL = "unlocks_at_level";
  String BUY_BREED_DIALOG_TEXT = "buy_breed_dialog_text";
  String BUY_BREED_DIALOG_TITTLE = "buy_breed_dialog_title";
  String PRICE = "price";
  /**
   * The value is the identifier dollar_sign, not the $ character itself.
   */
  String DOLLAR_SIGN = "dollar_sign";
  String BUY_EXTRA_SUCCES = "buy_extra_succes";
  String MISSIONE_COMPLETE = "mission_complete";
  String CONGRATULATIONS = "congratulations";
  String REQUIRED_FIELD = "required_field";
  String SHOULD_BE_AT_LEAST = "should_be_at_least";
  String SHOULD_BE_A_NUMBER = "should_be_a_number";
  /**
   * The value is camel case, chooseGender, and does not follow the constant name's spelling.
   */
  String COOSE_GENDER = "chooseGender";
  String SKIP = "skip";
  String NEED_RESTART = "need_restart";
  String LANGUAGE = "language";
  String CURRENT = "current";
  String EXP = "exp";
  String GENDER = "gender";
  String CACHE = "cache";
  String CLEAR_CACHE = "clear_cache";
  String ANDROID_TEST_REFUNDED = "android_test_refunded";
  String ANDROID_TEST_ITEM_UNAVAILABLE = "android_test_item_unavailable";
  String ANDROID_TEST_CACELED = "android_test_canceled";
  String ANDROID_TEST_PURCHASED = "android_test_purchased";
  String NOTIFICATION = "notification";
  String HINT = "hint";
  String FACEBOOK_APP_ID = "facebook_app_id";
  String PROFILE = "profile";
  String ERROR = "error";
  String ERROR_UNKNOWN = "error_unknown";
  String ERROR_JSON = "error_json";
  String OR = "or";
  String CONTROLLER_CLEAR = "controller_clear";
  String CONTROLLER_BUY = "controller_buy";
  /**
   * The value is server_error_title even though the name ends in TITTL. Its companion
   * SERVER_ERROR_DESCRIPTION further down uses a capital D in its value.
   */
  String SERVER_ERROR_TITTL = "server_error_title";
  String YOU = "you";
  String YOU_NEED = "you_need";
  String DENY_PERMISSIONS_ERROR = "deny_permissions_error";
  /**
   * The value betaText is camel case, so only that exact capitalization compares equal.
   */
  String BETA_TEXT = "betaText";
  String ADD_REWARD_TOAST = "add_reward_toast";
  /**
   * The value is lang_toast, which differs from the constant name. Search for the value when
   * tracing this entry.
   */
  String LONG_TOAST = "lang_toast";
  String HAS_FRIEND = "has_friend";
  String NO_NETWORK = "no_network";
  String NO_NETWORK_WIFI = "no_network_wifi";
  String SELL_EXP = "sell_exp";
  String TRY_AGAIN = "try_again";
  String RETRY = "retry";
  String RECONNECT = "reconnect";
  String PLAY_NOW = "play_now";
  String AVAILABLE = "available";
  String LOADING_RESOURCES = "loading_resources";

  String MOVE_INVENTORY = "move_inventory";
  String MOVE_OTHER = "move_other";

  String SUCCESSFULLY_ADDED_TO_INVENTORY = "successfully_added_to_inventory";
  String MOVE_WHERE = "move_where";
  String REMOVE_FRIEND_CONFIRM_TEXT = "remove_friend_confirm_text";
  String GROW_TIME = "grow_time";
  String LOADING_USER_CAGE = "loading_user_cage";
  String LOADING_ITEMS = "loading_items";
  String DONE = "done";
  String CREATURE_INVENTORY_LEVEL = "creature_inventory_level";
  String SELECT_POTIONS = "select_potions";
  String SELECT_PACKAGE = "select_package";
  /**
   * These three values, packageKey, packageName and socialType, are camel case rather than
   * underscore-separated. Keep the exact capitalization when comparing or storing them.
   */
  String PACKAGE_KEY = "packageKey";
  String PACKAGE_NAME = "packageName";
  String SOCIAL_TYPE = "socialType";
  String FROM_TEXT = "from_text";
  String LOADING_WORLD = "loading_world";
  String WORLD_NAME = "world_name";
  String CONNECTING = "connecting";

  String LOADING_ROOM_INFO = "loading_room_info";
  String ROOMS_TEXT = "rooms_text";
  String EXIT_RACING = "exit_racing";
  String EXIT_RACING_TEXT = "exit_racing_text";
  String BTN_FIGHT = "btn_fight";
  String CONTROLLER_BOOST = "controller_boost";
  String CONTROLLER_EARTH = "controller_earth";
  String CONTROLLER_WATER = "controller_water";
  String CONTROLLER_FOOD = "controller_food";
  String CONTROLLER_DONE = "controller_done";
  String CONTROLLER_FRIENDS = "controller_friends";
  String CONTROLLER_GIFTS = "controller_gifts";
  String CONTROLLER_GOALS = "controller_goals";
  String CONTROLLER_HADES = "controller_hades";
  String CONTROLLER_HOME = "controller_home";
  String CONTROLLER_OLYMP = "controller_olymp";
  String CONTROLLER_SETTINGS = "controller_settings";
  String CONTROLLER_SHOP = "controller_shop";
  String CONTROLLER_SHUFFLE = "controller_shuffle";

  String MINUTES_LETTER = "minutes_letter";
  /**
   * The value has a capital H in label_Hatch_time_minutes and spells minutes normally, while the
   * constant name spells MIUNTES.
   */
  String LABEL_HATCH_TIME_MIUNTES = "label_Hatch_time_minutes";

  /**
   * Four separate unit entries for seconds, hours, minutes and days are declared out of size
   * order. Nothing here depends on their order, since each is an independent constant.
   */
  String SHORT_SECONDS_TEXT = "short_seconds_text";
  String SHORT_HOURS_TEXT = "short_hours_text";
  String SHORT_MINUTES_TEXT = "short_minutes_text";
  String SHORT_DAYS_TEXT = "short_days_text";
  String STILL_WORKING = "still_working";
  String ALREADY_MEMBER = "already_member";
  String ERROR_IO = "error_io";
  String NO_ADS_AVAILABLE = "no_ads_available";
  String BORN_TITLE = "born_title";
  String BORN_MSG = "born_msg";
  String CONTROLLER_PRAY = "controller_pray";
  String CONTROLLER_MOVE = "controller_move";
  String CONTROLLER_RACE = "controller_race";
  String CONTROLLER_SELL = "controller_sell";
  String CONTROLLER_UPGRADE = "controller_upgrade";
  String CONTROLLER_BREED = "controller_breed";
  String CONTROLLER_HATCH = "controller_hatch";
  String CONTROLLER_SPEEDUP = "controller_speedup";
  String BUY_LEVEL = "buy_level";
  String CONTROLLER_CANCEL = "controller_cancel";
  String CONTROLLER_COLLECT = "controller_collect";
  String BUY_FUILURE = "buy_fuilure";
  String BUY_SUCCESS = "buy_success";
  String GAMEHELPER_SIGN_IN_FAILED = "gamehelper_sign_in_failed";
  /**
   * The constant name says LECENSE, but the value is gamehelper_license_failed.
   */
  String GAMEHELPER_LECENSE_FAILED = "gamehelper_license_failed";
  String GAMEHELPER_APP_MISCONFIGURED = "gamehelper_app_misconfigured";
  String GAMEHELPER_UNKNOWN_ERROR = "gamehelper_unknown_error";
  String GOAL_NOT_AVAILABLE = "goal_not_available";
  String MAX_LEVEL = "max_level";
  String SELL = "sell";
  String SELL_PRICE = "sell_price";
  String TRADE_IN = "trade_in";
  String CONFIRM = "confirm";
  String CONFIRM_ACCEPT = "confirm_accept";
  String CONFIRM_REJECT = "confirm_reject";
  String CREATURE_NOT_ADULT_RACING = "creature_not_adult_racing";
  String CANT_LEAVE_MESSAGE = "cant_leave_message";
  String LEAVE_CLAN = "leave_clan";
  /**
   * The value leaveClanTitle is camel case, while LEAVE_CLAN on the line above uses leave_clan.
   * JOIN_CLAN_TITLE follows the same camel-case form as joinClanTitle.
   */
  String LEAVE_CLAN_TITLE = "leaveClanTitle";
  String SPEED_UP = "speed_up";
  String FINISH_NOW = "finish_now";
  String CREATURE_NOT_ADULT = "creature_not_adult";
  /**
   * The value exp_ differs from EXP, whose value exp has no underscore. Only this one works as a
   * prefix, so EXP_ + "level" gives exp_level.
   */
  String EXP_ = "exp_";
  String CAN_NOT_MOVE_CREATURE = "can_not_move_creature";
  String CAN_NOT_SELL_HABITAT = "can_not_sell_habitat";
  String CREATED_CLAN = "created_clan";
  String JOIN = "join";
  String JOIN_CLAN = "join_clan";
  String JOIN_CLAN_TITLE = "joinClanTitle";
  String CLAN = "clan";
  String CLAN_NAME = "clan_name";
  String CLAN_NAME_SMALL = "clan_name_small";
  String CLAN_DESCRIPTION = "clan_description";
  String CLAN_CHAT = "clan_chat";
  String CLAN_TYPE = "clan_type";
  String CLAN_SYMBOL = "clan_symbol";
  String SYMBOL = "symbol";
  String CLAN_IS_FULL = "clan_is_full";
  String MEMBERS = "members";
  String CO_OWNER = "co_owner";
  String JOINED_CLAN = "joined_clan";
  String HAVE_HABITAT_TEXT = "have_habitat_text";
  String CHECK_IN = "check_in";
  String CLAN_REVENGE_RESULT_WIN = "clan_revenge_result_win";
  String CLAN_REVENGE_RESULT_LOST = "clan_revenge_result_lost";
  String NO_SPACE_LEFT_ERROR = "no_space_left_error";
  String FREE = "free";
  String FREE_BUT_ELIXIR = "free_but_elixir";
  String WATCH_VIDEO = "watch_video";
  String WATCH_VIDEO_USE_DIAMONDS = "watch_video_use_diamonds";
  String PROMO_TEXT = "promo_text";
  String RATE_NOW = "rate_now";
  String SHARE_TITTLE = "share_title";

  String VISIT = "visit";
  String BUY_SHRINE = "buy_shrine";
  String BUY_SHRINES = "buy_shrines";
  String BUY_SHRINES_TITLE = "buy_shrines_title";
  String UPGRADE_SHRINE = "upgrade_shrine";
  String UPGRADE_SHRINES = "upgrade_shrines";
  String UPGRADE_SHRINES_TITLE = "upgrade_shrines_title";
  String VISIT_YOUR_FRIENDS = "visit_your_friends";
  String ADD_FRIEND_TEXT = "addfriend_text";
  String HIGH = "high";
  String LOW = "low";
  String FISH_ADVENTURE = "fish_adventure";
  String FISHLAND_DESC = "fishland_desc";
  String PHOTO = "photo";
  String OFFER_REWARD = "offer_reward";
  String HEYZUP_BREED = "heyzup_breed";
  String OFFER_CONFIRM_DIALOG_TEXT = "offer_confirm_dialog_text";
  String WAS_PROMOTED = "was_promoted";
  /**
   * The value has a capital D in server_error_Description, so lowercase spellings of it will not
   * compare equal.
   */
  String SERVER_ERROR_DESCRIPTION = "server_error_Description";
  String WAS_BANNED_BY = "was_banned_by";
  String WAS_BANNED = "was_banned";
  String WAS_KICKED_OUT = "was_kicked_out";
  String MY_GIFT_AREA = "my_gift_area";
  String GET_YOUR_GIFT_AREA_FOR_FREE = "get_your_gift_area_for_free";
  String NOTICE_TO_MANY_BIRDS = "notice_to_many_birds";
  String GIFT_HATCH_DESC = "gift_hatch_desc";
  String GAME_RESTART_TITLE = "game_restart_title";
  String GAME_RESTART_TEXT = "game_restart_text";
  String GAME_RESTART_TEXT1 = "game_restart_text1";
  String GAME_RESTART_BTN_CURRENT = "game_restart_btn_current";
  String GAME_RESTART_TEXT_WARNING = "game_restart_text_warning";
  String GAME_RESTART_BTN_TEXT = "game_restart_btn_text";
  String GAME_RESTART_BTN_GOOGLE = "game_restart_btn_google";
  String GAME_RESTART_BTN_FACEBOOK = "game_restart_btn_facebook";
  String GOOGLE_POST = "google_post";
  String SELL_CONFIRM = "sell_confirm";
  String GOOGLE_GAME_APP_ID = "google_game_app_id";
  String IOS_GAME_APP_ID = "ios_game_app_id";
  String WATCH_VIDEO_BREED = "watch_video_breed";
  String WATCH_VIDEO_EGG_HATCH = "watch_video_egg_hatch";
  String CREATURE_LEVEL = "creature_level";
  String NEW_GAME_BTN = "new_game_btn";
  String RESTORE_GAME_WHISPERSYNC = "restore_game_whispersync";
  /**
   * The value is restore_iCloud, which is mixed case and drops the game part of the constant name.
   */
  String RESTORE_GAME_ICLOUD = "restore_iCloud";
  /**
   * Like EMPTY_BASKET_MESSAGE, this value is an English sentence with spaces rather than an
   * identifier, and comparisons see exactly this text.
   */
  String CHOSE_GIFT_FOR_FRIEND_TEXT = "Choose gift for friend";
  String BUY_ROULETTE_SPIN_CONFIRM = "buy_roulette_spin_confirm";
  String TAB_CHRISTMAS = "tab_christmas";
  String TAB_NEW = "tab_new";
  String TAB_DECORATIONS = "tab_decorations";
  String TAB_BIRDS = "tab_birds";
  String FEED_BIRDS = "feed_birds";
  String SHUFFLE_TIMER_TEXT_FOR_AVAILABLE_STATE = "shuffle_timer_text_for_available_state";
  String SHUFFLE_ROOM_ENTER_BTN_TEXT = "shuffle_room_enter_btn_text";
  String SHUFFLE_TIMER_TEXT_FOR_LEFT_STATE = "shuffle_timer_text_for_left_state";
  String SHUFFLE_TIMER_TEXT_FOR_EXPIRED_STATE = "shuffle_timer_text_for_expired_state";
  String EXPIRED = "expired";
  String SHUFFLE_NEXT_PRICE_LABEL_TEXT = "shuffle_next_price_label_text";
  String YOU_GOT_TEXT = "you_got_text";
  String HADES_S = "hades_s";
  String POSEIDON_S = "poseidon_s";
  String ZEUS_S = "zeus_s";
  String TAB_FOOD = "tab_food";
  String UNLOCK_ALL_CREATURES_TXT = "unlock_all_creatures_txt";
  String SELLS_FOR = "sells_for";
  String ACCEPTED_REVENGE_REQUEST = "accepted_revenge_request";
  String OTHERS = "others";
  String BUY_SHUFFLE_CREATURE_CONFIRM_DIALOG_TEXT = "buy_shuffle_creature_confirm_dialog_text";
  /**
   * The value is plural, display_results, while the constant name is singular.
   */
  String DISPLAY_RESULT = "display_results";
  String AMAZON_STORE = "amazon_store";
  // EASTER
  String EASTER_BTN = "easter_btn";
  /**
   * The constant name spells ENAUGH, but the value is not_enough_feather_description, which
   * matches the spelling in NOT_ENOUGH_MONEY_DESCRIPTION.
   */
  String NOT_ENAUGH_FEATHER_DESCRIPTION = "not_enough_feather_description";
  String ADSENCE_COMPANY_NAME = "adsence_company_name";
  String ADSENCE_CHANNEL_ID = "adsence_channel_id";
  String ADSENCE_CLIENT_ID = "adsence_client_id";
  String SMS_SENDING_PROBLEM = "sms_sending_problem";
  String SMS = "sms";
  String PET_FEMALE_EMPTY_TEXT = "petFemaleEmptyText";
  String PET_MALE_EMPTY_TEXT = "petMaleEmptyText";
  String LEARN_MORE = "learn_more";
  String ACCESS_TOKEN = "access_token";
  /**
   * The constant name says SING, but the value is sign_out_button_name.
   */
  String SING_OUT_BUTTON_NAME = "sign_out_button_name";
  String SUCCESSFULLY_MOVED = "successfully_moved";
  String SUCCESSFULLY_CONNECTED = "successfully_connected";
  String SUCCESSFULLY_SIGNED_OUT = "successfully_signed_out";
  String SUCCESSFULLY_UPLOADED = "successfully_uploaded";
  String UPLOADING_TO_FACEBOOK = "uploading_to_facebook";
  /**
   * Because FOOD is a compile-time constant, FOOD + "text" is itself a constant expression. It is
   * interned and identical to this field, so both equals and == report a match.
   */
  String FOOD_TEXT = "food_text";
  String HADES_UNDERWORLD = "hades_underworld";
  String HADES_ENTER_GATE = "hades_enter_gate";
  /**
   * Hades has title, unlock-for and description entries here. Poseidon and Zeus further down have
   * only unlock titles.
   */
  String HADES_UNLOCK_TITLE = "hades_unlock_title";
  String HADES_UNLOCK_FOR = "hades_unlock_for";
  String HADES_UNLOCK_DESC = "hades_unlock_desc";
  String HERO_UNLOCK_TITLE = "hero_unlock_title";
  String HERO_UNLOCK_DESC = "hero_unlock_desc";
  String ERROR_CLIENT_PROTOCOL = "error_client_protocol";
  String POSEIDON_OCEAN = "poseidon_ocean";
  String POSEIDON_UNLOCK_TITLE = "poseidon_unlock_title";
  String SALES_TEXT = "sales_text";
  /**
   * The three unlock titles share the pattern name_unlock_title, with zeus, poseidon and hades as
   * the first part.
   */
  String ZEUS_UNLOCK_TITLE = "zeus_unlock_title";
}
