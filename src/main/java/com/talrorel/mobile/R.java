package com.talrorel.mobile;

public final class R {

    public static final class anim {

        public static final int fadein = 0x7f040000;

        public static final int fadeout = 0x7f040001;

        public static final int hyperspace_in = 0x7f040002;

        public static final int hyperspace_out = 0x7f040003;

        public static final int slide_in_left = 0x7f040004;

        public static final int slide_in_right = 0x7f040005;

        public static final int slide_in_right_long = 0x7f040006;

        public static final int slide_out_left = 0x7f040007;

        public static final int slide_out_left_long = 0x7f040008;

        public static final int slide_out_right = 0x7f040009;

        public static final int slide_out_right_long = 0x7f04000a;
    }

    public static final class array {

        public static final int month_array = 0x7f0b0000;

        public static final int month_text_array = 0x7f0b0001;
    }

    public static final class attr {

        public static final int adSize = 0x7f010000;

        public static final int adSizes = 0x7f010001;

        public static final int adUnitId = 0x7f010002;

        public static final int cameraBearing = 0x7f010004;

        public static final int cameraTargetLat = 0x7f010005;

        public static final int cameraTargetLng = 0x7f010006;

        public static final int cameraTilt = 0x7f010007;

        public static final int cameraZoom = 0x7f010008;

        public static final int mapType = 0x7f010003;

        public static final int uiCompass = 0x7f010009;

        public static final int uiRotateGestures = 0x7f01000a;

        public static final int uiScrollGestures = 0x7f01000b;

        public static final int uiTiltGestures = 0x7f01000c;

        public static final int uiZoomControls = 0x7f01000d;

        public static final int uiZoomGestures = 0x7f01000e;

        public static final int useViewLifecycle = 0x7f01000f;

        public static final int zOrderOnTop = 0x7f010010;
    }

    public static final class bool {

        public static final int ga_autoActivityTracking = 0x7f090001;

        public static final int ga_dryRun = 0x7f090000;

        public static final int ga_reportUncaughtExceptions = 0x7f090002;
    }

    public static final class color {

        public static final int black = 0x7f06000f;

        public static final int blue = 0x7f06000d;

        public static final int common_action_bar_splitter = 0x7f060009;

        public static final int common_signin_btn_dark_text_default = 0x7f060000;

        public static final int common_signin_btn_dark_text_disabled = 0x7f060002;

        public static final int common_signin_btn_dark_text_focused = 0x7f060003;

        public static final int common_signin_btn_dark_text_pressed = 0x7f060001;

        public static final int common_signin_btn_default_background = 0x7f060008;

        public static final int common_signin_btn_light_text_default = 0x7f060004;

        public static final int common_signin_btn_light_text_disabled = 0x7f060006;

        public static final int common_signin_btn_light_text_focused = 0x7f060007;

        public static final int common_signin_btn_light_text_pressed = 0x7f060005;

        public static final int common_signin_btn_text_dark = 0x7f060012;

        public static final int common_signin_btn_text_light = 0x7f060013;

        public static final int darkGreen = 0x7f06000b;

        public static final int red = 0x7f06000e;

        public static final int saddleBrown = 0x7f06000c;

        public static final int shadedColor = 0x7f06000a;

        public static final int tomato = 0x7f060010;

        public static final int white = 0x7f060011;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f0a0000;

        public static final int activity_vertical_margin = 0x7f0a0001;

        public static final int textSizeLarge = 0x7f0a0004;

        public static final int textSizeMedium = 0x7f0a0003;

        public static final int textSizeSmall = 0x7f0a0002;

        public static final int textSizeXLarge = 0x7f0a0005;
    }

    public static final class drawable {

        public static final int arrow_down = 0x7f020000;

        public static final int arrow_up = 0x7f020001;

        public static final int back = 0x7f020002;

        public static final int bill = 0x7f020003;

        public static final int body_selector = 0x7f020004;

        public static final int calendar = 0x7f020005;

        public static final int camera = 0x7f020006;

        public static final int cancel = 0x7f020007;

        public static final int cart_add = 0x7f020008;

        public static final int cart_checkout = 0x7f020009;

        public static final int cart_icon = 0x7f02000a;

        public static final int cart_remove = 0x7f02000b;

        public static final int chart = 0x7f02000c;

        public static final int check_out = 0x7f02000d;

        public static final int common_signin_btn_icon_dark = 0x7f02000e;

        public static final int common_signin_btn_icon_disabled_dark = 0x7f02000f;

        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020010;

        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020011;

        public static final int common_signin_btn_icon_disabled_light = 0x7f020012;

        public static final int common_signin_btn_icon_focus_dark = 0x7f020013;

        public static final int common_signin_btn_icon_focus_light = 0x7f020014;

        public static final int common_signin_btn_icon_light = 0x7f020015;

        public static final int common_signin_btn_icon_normal_dark = 0x7f020016;

        public static final int common_signin_btn_icon_normal_light = 0x7f020017;

        public static final int common_signin_btn_icon_pressed_dark = 0x7f020018;

        public static final int common_signin_btn_icon_pressed_light = 0x7f020019;

        public static final int common_signin_btn_text_dark = 0x7f02001a;

        public static final int common_signin_btn_text_disabled_dark = 0x7f02001b;

        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02001c;

        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02001d;

        public static final int common_signin_btn_text_disabled_light = 0x7f02001e;

        public static final int common_signin_btn_text_focus_dark = 0x7f02001f;

        public static final int common_signin_btn_text_focus_light = 0x7f020020;

        public static final int common_signin_btn_text_light = 0x7f020021;

        public static final int common_signin_btn_text_normal_dark = 0x7f020022;

        public static final int common_signin_btn_text_normal_light = 0x7f020023;

        public static final int common_signin_btn_text_pressed_dark = 0x7f020024;

        public static final int common_signin_btn_text_pressed_light = 0x7f020025;

        public static final int contact = 0x7f020026;

        public static final int delete_cart = 0x7f020027;

        public static final int download = 0x7f020028;

        public static final int download_database = 0x7f020029;

        public static final int dropship = 0x7f02002a;

        public static final int edit = 0x7f02002b;

        public static final int edit_black = 0x7f02002c;

        public static final int eraser = 0x7f02002d;

        public static final int flip = 0x7f02002e;

        public static final int goback = 0x7f02002f;

        public static final int gradient_bg_hover = 0x7f020030;

        public static final int header_selector = 0x7f020031;

        public static final int ic_launcher = 0x7f020032;

        public static final int ic_plusone_medium_off_client = 0x7f020033;

        public static final int ic_plusone_small_off_client = 0x7f020034;

        public static final int ic_plusone_standard_off_client = 0x7f020035;

        public static final int ic_plusone_tall_off_client = 0x7f020036;

        public static final int ic_sync_grey_holo = 0x7f020037;

        public static final int info = 0x7f020038;

        public static final int info_black = 0x7f020039;

        public static final int left_arrow = 0x7f02003a;

        public static final int list_selector = 0x7f02003b;

        public static final int make_payment = 0x7f02003c;

        public static final int maps_icon = 0x7f02003d;

        public static final int menu = 0x7f02003e;

        public static final int minus = 0x7f02003f;

        public static final int msg = 0x7f020040;

        public static final int new_item = 0x7f020041;

        public static final int next_icon = 0x7f020042;

        public static final int no_image = 0x7f020043;

        public static final int null_selector = 0x7f020044;

        public static final int pct_tag = 0x7f020045;

        public static final int plus = 0x7f020046;

        public static final int print = 0x7f020047;

        public static final int printer = 0x7f020048;

        public static final int proceed = 0x7f020049;

        public static final int proceeds = 0x7f02004a;

        public static final int promo_tag = 0x7f02004b;

        public static final int quickcontact_drop_shadow = 0x7f02004c;

        public static final int refresh = 0x7f02004d;

        public static final int right_arrow = 0x7f02004e;

        public static final int s2k_background = 0x7f02004f;

        public static final int s2k_icon = 0x7f020050;

        public static final int s2k_logo = 0x7f020051;

        public static final int s2k_mobile = 0x7f020052;

        public static final int s2kbutton = 0x7f020053;

        public static final int s2kmobile_logo = 0x7f020054;

        public static final int save = 0x7f020055;

        public static final int scan = 0x7f020056;

        public static final int segment_button = 0x7f020057;

        public static final int segment_grey = 0x7f020058;

        public static final int segment_grey_focus = 0x7f020059;

        public static final int segment_grey_press = 0x7f02005a;

        public static final int segment_radio_grey_left = 0x7f02005b;

        public static final int segment_radio_grey_left_focus = 0x7f02005c;

        public static final int segment_radio_grey_left_press = 0x7f02005d;

        public static final int segment_radio_grey_middle = 0x7f02005e;

        public static final int segment_radio_grey_middle_focus = 0x7f02005f;

        public static final int segment_radio_grey_middle_press = 0x7f020060;

        public static final int segment_radio_grey_right = 0x7f020061;

        public static final int segment_radio_grey_right_focus = 0x7f020062;

        public static final int segment_radio_grey_right_press = 0x7f020063;

        public static final int segment_radio_left = 0x7f020064;

        public static final int segment_radio_middle = 0x7f020065;

        public static final int segment_radio_right = 0x7f020066;

        public static final int segment_radio_white_left = 0x7f020067;

        public static final int segment_radio_white_left_focus = 0x7f020068;

        public static final int segment_radio_white_left_press = 0x7f020069;

        public static final int segment_radio_white_middle = 0x7f02006a;

        public static final int segment_radio_white_middle_focus = 0x7f02006b;

        public static final int segment_radio_white_middle_press = 0x7f02006c;

        public static final int segment_radio_white_right = 0x7f02006d;

        public static final int segment_radio_white_right_focus = 0x7f02006e;

        public static final int segment_radio_white_right_press = 0x7f02006f;

        public static final int segment_white = 0x7f020070;

        public static final int segment_white_focus = 0x7f020071;

        public static final int shopping_cart_delete = 0x7f020072;

        public static final int sync = 0x7f020073;

        public static final int tooltip_arrow_down = 0x7f020074;

        public static final int tooltip_arrow_up = 0x7f020075;

        public static final int tooltip_bottom_frame = 0x7f020076;

        public static final int tooltip_top_frame = 0x7f020077;

        public static final int truck = 0x7f020078;

        public static final int upload = 0x7f020079;

        public static final int warning = 0x7f02007a;
    }

    public static final class id {

        public static final int Alert = 0x7f0e00ff;

        public static final int Cash = 0x7f0e017d;

        public static final int Check = 0x7f0e017e;

        public static final int CreditCard = 0x7f0e017f;

        public static final int Disconnect = 0x7f0e0195;

        public static final int InternetMsg = 0x7f0e007b;

        public static final int Message = 0x7f0e00fd;

        public static final int MobilePrinterBtn = 0x7f0e01a0;

        public static final int OrderDate = 0x7f0e0141;

        public static final int OrderDateText = 0x7f0e0140;

        public static final int POSPrinterBtn = 0x7f0e01a1;

        public static final int PrintBtn = 0x7f0e01a4;

        public static final int PrinterSelectText = 0x7f0e0194;

        public static final int PrinterStatus = 0x7f0e0197;

        public static final int Segment = 0x7f0e00fc;

        public static final int SummaryOnlySwitchBtn = 0x7f0e019f;

        public static final int TaxableText = 0x7f0e01d6;

        public static final int ToDo = 0x7f0e00fe;

        public static final int UPC = 0x7f0e01d1;

        public static final int UPCText = 0x7f0e01d0;

        public static final int aboutme = 0x7f0e0242;

        public static final int account = 0x7f0e000c;

        public static final int accountId = 0x7f0e013a;

        public static final int accountInfo = 0x7f0e004e;

        public static final int accountList = 0x7f0e0047;

        public static final int accountText = 0x7f0e000b;

        public static final int action_settings = 0x7f0e0239;

        public static final int activityRoot = 0x7f0e0114;

        public static final int addToCart = 0x7f0e01e7;

        public static final int addrChange = 0x7f0e004f;

        public static final int age1 = 0x7f0e0026;

        public static final int age1Text = 0x7f0e0022;

        public static final int age2 = 0x7f0e0027;

        public static final int age2Text = 0x7f0e0023;

        public static final int age3 = 0x7f0e0028;

        public static final int age3Text = 0x7f0e0024;

        public static final int age4 = 0x7f0e0029;

        public static final int age4Text = 0x7f0e0025;

        public static final int agingFilter = 0x7f0e0117;

        public static final int agingText = 0x7f0e001d;

        public static final int allSync = 0x7f0e023a;

        public static final int amtText = 0x7f0e00b8;

        public static final int analyticsData = 0x7f0e023f;

        public static final int analyticsList = 0x7f0e0049;

        public static final int askCRSignature = 0x7f0e022b;

        public static final int askCRSignatureText = 0x7f0e022a;

        public static final int askForReceipt = 0x7f0e0233;

        public static final int askForReceiptText = 0x7f0e0232;

        public static final int askSignature = 0x7f0e0229;

        public static final int askSignatureText = 0x7f0e0228;

        public static final int bMap = 0x7f0e004d;

        public static final int backOrdNoInput = 0x7f0e01b7;

        public static final int backOrdQty = 0x7f0e0167;

        public static final int baddr1 = 0x7f0e000e;

        public static final int baddr2 = 0x7f0e0010;

        public static final int baddr3 = 0x7f0e000f;

        public static final int balance = 0x7f0e0129;

        public static final int balanceDue = 0x7f0e002c;

        public static final int balanceDueText = 0x7f0e002b;

        public static final int balanceText = 0x7f0e0128;

        public static final int barcode = 0x7f0e0137;

        public static final int bcity = 0x7f0e0011;

        public static final int bcountry = 0x7f0e0014;

        public static final int bemail = 0x7f0e0017;

        public static final int bid = 0x7f0e0030;

        public static final int billShip = 0x7f0e011b;

        public static final int billToView = 0x7f0e004b;

        public static final int billto = 0x7f0e004c;

        public static final int billshipto = 0x7f0e016f;

        public static final int billtoFragment = 0x7f0e00b1;

        public static final int billtoSection = 0x7f0e004a;

        public static final int bname = 0x7f0e000d;

        public static final int bphone = 0x7f0e0016;

        public static final int bstate = 0x7f0e0012;

        public static final int bzip = 0x7f0e0013;

        public static final int cancel = 0x7f0e0065;

        public static final int cancelOrder = 0x7f0e024f;

        public static final int cardNumber = 0x7f0e006f;

        public static final int cardReaderStatus = 0x7f0e0079;

        public static final int cardType = 0x7f0e006d;

        public static final int cartList = 0x7f0e020d;

        public static final int cartText = 0x7f0e0116;

        public static final int cartType = 0x7f0e0210;

        public static final int cashTotal = 0x7f0e008b;

        public static final int cashTotalText = 0x7f0e008a;

        public static final int cashView = 0x7f0e0187;

        public static final int category = 0x7f0e01cb;

        public static final int categoryName = 0x7f0e00dc;

        public static final int categorySpinner = 0x7f0e0138;

        public static final int categoryText = 0x7f0e01ca;

        public static final int change = 0x7f0e0062;

        public static final int changeAmount = 0x7f0e018b;

        public static final int changeAmountTextView = 0x7f0e018a;

        public static final int changeText = 0x7f0e0061;

        public static final int checkNumber = 0x7f0e0069;

        public static final int checkNumberText = 0x7f0e0068;

        public static final int checkNumberTextView = 0x7f0e018f;

        public static final int checkOutBtn = 0x7f0e020f;

        public static final int checkTotal = 0x7f0e008d;

        public static final int checkTotalText = 0x7f0e008c;

        public static final int checkView = 0x7f0e018e;

        public static final int checkout = 0x7f0e0255;

        public static final int clear = 0x7f0e0214;

        public static final int closeBtn = 0x7f0e0222;

        public static final int comment1 = 0x7f0e0130;

        public static final int comment2 = 0x7f0e0131;

        public static final int comment3 = 0x7f0e015d;

        public static final int commentText = 0x7f0e015c;

        public static final int comments = 0x7f0e012f;

        public static final int contactEmail = 0x7f0e0123;

        public static final int contactEmailText = 0x7f0e0122;

        public static final int contactName = 0x7f0e011f;

        public static final int contactNameText = 0x7f0e011e;

        public static final int contactPhone = 0x7f0e0121;

        public static final int contactPhoneText = 0x7f0e0120;

        public static final int countrySpinner = 0x7f0e0205;

        public static final int creditCardView = 0x7f0e018d;

        public static final int creditReasonSpinner = 0x7f0e01bb;

        public static final int creditTotal = 0x7f0e0089;

        public static final int creditTotalText = 0x7f0e0088;

        public static final int currText = 0x7f0e0020;

        public static final int current = 0x7f0e0021;

        public static final int currentAmount = 0x7f0e0110;

        public static final int currentAmountText = 0x7f0e010f;

        public static final int currentPayment = 0x7f0e010c;

        public static final int customerItem = 0x7f0e00df;

        public static final int customerName = 0x7f0e013b;

        public static final int dash = 0x7f0e01b6;

        public static final int dataTable = 0x7f0e01eb;

        public static final int date = 0x7f0e0044;

        public static final int deleteCart = 0x7f0e020b;

        public static final int deposit = 0x7f0e0127;

        public static final int depositAmt = 0x7f0e00bd;

        public static final int depositListView = 0x7f0e00ba;

        public static final int depositText = 0x7f0e0126;

        public static final int dept = 0x7f0e01c9;

        public static final int deptList = 0x7f0e00b6;

        public static final int deptText = 0x7f0e01c8;

        public static final int desc1 = 0x7f0e00d9;

        public static final int desc2 = 0x7f0e00da;

        public static final int description = 0x7f0e016b;

        public static final int detail = 0x7f0e00dd;

        public static final int detailList = 0x7f0e0160;

        public static final int detailTab = 0x7f0e015f;

        public static final int discount = 0x7f0e00e8;

        public static final int discount1Text = 0x7f0e014a;

        public static final int discount2Amt = 0x7f0e014f;

        public static final int discount2Percent = 0x7f0e014e;

        public static final int discount3Amt = 0x7f0e0152;

        public static final int discount3Percent = 0x7f0e0151;

        public static final int discount2Text = 0x7f0e014d;

        public static final int discount3Text = 0x7f0e0150;

        public static final int discountAmt = 0x7f0e014c;

        public static final int discountPct = 0x7f0e0056;

        public static final int discountPctInput = 0x7f0e00bf;

        public static final int discountPctText = 0x7f0e00be;

        public static final int discountPercent = 0x7f0e014b;

        public static final int discountTextView = 0x7f0e0055;

        public static final int discountTotal = 0x7f0e0057;

        public static final int displayGP = 0x7f0e0227;

        public static final int displayGPText = 0x7f0e0226;

        public static final int divider1 = 0x7f0e0098;

        public static final int divider2 = 0x7f0e009c;

        public static final int divider3 = 0x7f0e00a1;

        public static final int divider5 = 0x7f0e00a5;

        public static final int divider6 = 0x7f0e00a9;

        public static final int divider7 = 0x7f0e00ad;

        public static final int dollarText = 0x7f0e0115;

        public static final int drillCategory = 0x7f0e022f;

        public static final int drillCategoryText = 0x7f0e022e;

        public static final int dropShipBtn = 0x7f0e01ab;

        public static final int dueAmount = 0x7f0e010b;

        public static final int dueDate = 0x7f0e0106;

        public static final int dueDateText = 0x7f0e010e;

        public static final int email = 0x7f0e00c0;

        public static final int emailInvBtn = 0x7f0e015e;

        public static final int emailText = 0x7f0e0208;

        public static final int emptyCart = 0x7f0e01e5;

        public static final int emptyListElem = 0x7f0e0119;

        public static final int emptyText = 0x7f0e01e1;

        public static final int emptyView = 0x7f0e013d;

        public static final int exceedsAvailableQty = 0x7f0e01c4;

        public static final int exp = 0x7f0e00f3;

        public static final int expText = 0x7f0e00f4;

        public static final int expiryMonth = 0x7f0e0071;

        public static final int expiryYear = 0x7f0e0073;

        public static final int export = 0x7f0e0244;

        public static final int ext = 0x7f0e00e7;

        public static final int finshPayment = 0x7f0e0249;

        public static final int flipBillTo = 0x7f0e0050;

        public static final int flipSummary = 0x7f0e0052;

        public static final int freight = 0x7f0e0156;

        public static final int freightText = 0x7f0e0155;

        public static final int future = 0x7f0e001f;

        public static final int futureDate = 0x7f0e0175;

        public static final int futureDateText = 0x7f0e0174;

        public static final int futureOrder = 0x7f0e0083;

        public static final int futureOrderText = 0x7f0e0082;

        public static final int futureText = 0x7f0e001e;

        public static final int futureTotal = 0x7f0e0084;

        public static final int generalNote = 0x7f0e01a6;

        public static final int generalNoteText = 0x7f0e01a5;

        public static final int getsign = 0x7f0e0213;

        public static final int giftCard = 0x7f0e00c4;

        public static final int giftCardPayment = 0x7f0e0181;

        public static final int giftCardPaymentTotal = 0x7f0e0091;

        public static final int giftCardPaymentTotalText = 0x7f0e0090;

        public static final int giftCardText = 0x7f0e00c3;

        public static final int goback = 0x7f0e0007;

        public static final int gp = 0x7f0e01b2;

        public static final int gpBtn = 0x7f0e017a;

        public static final int gpText = 0x7f0e01b1;

        public static final int groupItems = 0x7f0e022d;

        public static final int groupItemsText = 0x7f0e022c;

        public static final int guideToggle = 0x7f0e0132;

        public static final int handlingCharge = 0x7f0e0154;

        public static final int handlingChargeText = 0x7f0e0153;

        public static final int historyDays = 0x7f0e0223;

        public static final int historyList = 0x7f0e0139;

        public static final int hsv = 0x7f0e01ea;

        public static final int hybrid = 0x7f0e0000;

        public static final int imageView = 0x7f0e00d7;

        public static final int imageView1 = 0x7f0e00af;

        public static final int inStockSwitch = 0x7f0e0134;

        public static final int inStockText = 0x7f0e0133;

        public static final int innerPack = 0x7f0e01d3;

        public static final int innerPackText = 0x7f0e01d2;

        public static final int inputMethod = 0x7f0e024a;

        public static final int inquiryList = 0x7f0e013e;

        public static final int internalNote = 0x7f0e01a8;

        public static final int internalNoteText = 0x7f0e01a7;

        public static final int invDate = 0x7f0e0143;

        public static final int invDateText = 0x7f0e0142;

        public static final int invNo = 0x7f0e0145;

        public static final int invNoText = 0x7f0e0144;

        public static final int inventoryLoc = 0x7f0e01de;

        public static final int inventorySync = 0x7f0e00a2;

        public static final int inventorySyncDate = 0x7f0e00a4;

        public static final int invoiceAmount = 0x7f0e0109;

        public static final int invoiceDate = 0x7f0e0105;

        public static final int invoiceDateText = 0x7f0e01e3;

        public static final int invoiceNo = 0x7f0e00d0;

        public static final int invoiceNoText = 0x7f0e01e4;

        public static final int invoices = 0x7f0e0246;

        public static final int itemCount = 0x7f0e020c;

        public static final int itemDescText = 0x7f0e0218;

        public static final int itemList = 0x7f0e0221;

        public static final int itemNo = 0x7f0e00d8;

        public static final int itemNumber = 0x7f0e0217;

        public static final int itemNumberText = 0x7f0e0216;

        public static final int itemRow = 0x7f0e00db;

        public static final int layout1 = 0x7f0e017c;

        public static final int lineNoInput = 0x7f0e01b9;

        public static final int lineNoText = 0x7f0e01b8;

        public static final int lineTotal = 0x7f0e0169;

        public static final int lineTotalText = 0x7f0e0168;

        public static final int linearLayout = 0x7f0e0215;

        public static final int linearLayout1 = 0x7f0e0212;

        public static final int loc = 0x7f0e00d2;

        public static final int locCode = 0x7f0e00eb;

        public static final int locDesc = 0x7f0e00d3;

        public static final int locName = 0x7f0e00ea;

        public static final int locText = 0x7f0e00d1;

        public static final int location = 0x7f0e020e;

        public static final int locationList = 0x7f0e00d6;

        public static final int locationListView = 0x7f0e0219;

        public static final int locationSpinner = 0x7f0e00b4;

        public static final int locationTextView = 0x7f0e00b3;

        public static final int login = 0x7f0e00fa;

        public static final int logout = 0x7f0e0243;

        public static final int lot = 0x7f0e00f1;

        public static final int lotDesc = 0x7f0e00f2;

        public static final int lotInfo = 0x7f0e016a;

        public static final int lotInfoBtn = 0x7f0e01df;

        public static final int lotInfoList = 0x7f0e00ef;

        public static final int lotText = 0x7f0e00f0;

        public static final int masterPack = 0x7f0e01d5;

        public static final int masterPackText = 0x7f0e01d4;

        public static final int masterSync = 0x7f0e0095;

        public static final int masterSyncDate = 0x7f0e0097;

        public static final int materialCost = 0x7f0e0149;

        public static final int materialTotal = 0x7f0e0053;

        public static final int materialTotalText = 0x7f0e0148;

        public static final int materialTotalTextView = 0x7f0e0054;

        public static final int message = 0x7f0e00b0;

        public static final int message2 = 0x7f0e01e6;

        public static final int messageContent = 0x7f0e0104;

        public static final int messageDate = 0x7f0e0102;

        public static final int messageList = 0x7f0e0100;

        public static final int messageRow = 0x7f0e0101;

        public static final int messageSearch = 0x7f0e00fb;

        public static final int messageText = 0x7f0e01dc;

        public static final int messageTitle = 0x7f0e0103;

        public static final int mfgName = 0x7f0e01d9;

        public static final int mfgNameText = 0x7f0e01d8;

        public static final int minusBtn = 0x7f0e00e9;

        public static final int miscCharge = 0x7f0e0158;

        public static final int miscChargeText = 0x7f0e0157;

        public static final int mobilePrinter = 0x7f0e019d;

        public static final int mobilePrinterSwtich = 0x7f0e0193;

        public static final int mobilePrinterText = 0x7f0e019c;

        public static final int mobileSwitchText = 0x7f0e0192;

        public static final int monthTable = 0x7f0e01e9;

        public static final int moreOptionBtn = 0x7f0e003a;

        public static final int newCart = 0x7f0e0256;

        public static final int newItemTag = 0x7f0e00e6;

        public static final int none = 0x7f0e0001;

        public static final int normal = 0x7f0e0002;

        public static final int oPriceText = 0x7f0e01ae;

        public static final int offlineCreditSwitch = 0x7f0e0078;

        public static final int offlineCreditSwitchText = 0x7f0e0077;

        public static final int offlinePayment = 0x7f0e0180;

        public static final int offlinePaymentTotal = 0x7f0e008f;

        public static final int offlinePaymentTotalText = 0x7f0e008e;

        public static final int ok = 0x7f0e01a9;

        public static final int onAccount = 0x7f0e0186;

        public static final int onAccountView = 0x7f0e018c;

        public static final int openARInq = 0x7f0e001c;

        public static final int openARList = 0x7f0e0118;

        public static final int openARSync = 0x7f0e00a6;

        public static final int openARSyncDate = 0x7f0e00a8;

        public static final int openARTimeStamp = 0x7f0e002d;

        public static final int openInvIcon = 0x7f0e003d;

        public static final int openOrderQty = 0x7f0e01c1;

        public static final int openOrderQtyText = 0x7f0e01c0;

        public static final int openShoppingCart = 0x7f0e0040;

        public static final int openShoppingCartText = 0x7f0e0041;

        public static final int orderDate = 0x7f0e00ca;

        public static final int orderDateText = 0x7f0e00c9;

        public static final int orderDetailTab = 0x7f0e012a;

        public static final int orderHistory = 0x7f0e001b;

        public static final int orderHistoryBtn = 0x7f0e0092;

        public static final int orderInquiry = 0x7f0e001a;

        public static final int orderMessagesTab = 0x7f0e012c;

        public static final int orderModeLayout = 0x7f0e01bc;

        public static final int orderNo = 0x7f0e016c;

        public static final int orderNoInput = 0x7f0e01b5;

        public static final int orderNoText = 0x7f0e01b4;

        public static final int orderNumber = 0x7f0e00cf;

        public static final int orderOptionList = 0x7f0e00b5;

        public static final int orderQtyText = 0x7f0e01c2;

        public static final int orderSummaryView = 0x7f0e0051;

        public static final int orderTotal = 0x7f0e005c;

        public static final int orderTotalText = 0x7f0e0211;

        public static final int orderTotalTextView = 0x7f0e005a;

        public static final int orderType = 0x7f0e00cd;

        public static final int overPay = 0x7f0e0064;

        public static final int overPayText = 0x7f0e0063;

        public static final int overidePriceUom = 0x7f0e01b0;

        public static final int overrideAddress1 = 0x7f0e01ff;

        public static final int overrideAddress2 = 0x7f0e0200;

        public static final int overrideAddress3 = 0x7f0e0201;

        public static final int overrideCity = 0x7f0e0202;

        public static final int overrideName = 0x7f0e01fe;

        public static final int overridePrice = 0x7f0e01af;

        public static final int packDescription = 0x7f0e00e4;

        public static final int pageTitle = 0x7f0e0006;

        public static final int paidAmount = 0x7f0e010a;

        public static final int password = 0x7f0e00f9;

        public static final int payFull = 0x7f0e0247;

        public static final int payInvoices = 0x7f0e002a;

        public static final int payNow = 0x7f0e010d;

        public static final int paymentDate = 0x7f0e0183;

        public static final int paymentDateText = 0x7f0e0182;

        public static final int paymentHistory = 0x7f0e002f;

        public static final int paymentHistoryBtn = 0x7f0e0093;

        public static final int paymentInfo = 0x7f0e0113;

        public static final int paymentInfoTab = 0x7f0e011d;

        public static final int paymentSegment = 0x7f0e0185;

        public static final int paymentTextView = 0x7f0e0184;

        public static final int paymentTotal = 0x7f0e0112;

        public static final int paymentTotalText = 0x7f0e0111;

        public static final int paymentType = 0x7f0e00bb;

        public static final int paymentTypeText = 0x7f0e00b7;

        public static final int phoneNo = 0x7f0e0206;

        public static final int phoneNoText = 0x7f0e0207;

        public static final int photo = 0x7f0e00de;

        public static final int plusBtn = 0x7f0e00e0;

        public static final int poNo = 0x7f0e0147;

        public static final int poNoText = 0x7f0e0146;

        public static final int poNumber = 0x7f0e005b;

        public static final int poNumberText = 0x7f0e016e;

        public static final int poQuantity = 0x7f0e01bf;

        public static final int poQuantityText = 0x7f0e01be;

        public static final int posPrinter = 0x7f0e019b;

        public static final int posPrinterText = 0x7f0e019a;

        public static final int price = 0x7f0e00e3;

        public static final int priceOverride = 0x7f0e0225;

        public static final int priceOverrideText = 0x7f0e0224;

        public static final int priceSync = 0x7f0e009d;

        public static final int priceSyncDate = 0x7f0e00a0;

        public static final int priceText = 0x7f0e01e2;

        public static final int printBtn = 0x7f0e002e;

        public static final int printNow = 0x7f0e0094;

        public static final int printer = 0x7f0e024b;

        public static final int printerSpinner = 0x7f0e0190;

        public static final int printerStatus = 0x7f0e01a2;

        public static final int printerStatusText = 0x7f0e01a3;

        public static final int productList = 0x7f0e012b;

        public static final int productScan = 0x7f0e0235;

        public static final int productScanText = 0x7f0e0234;

        public static final int productSync = 0x7f0e0099;

        public static final int productSyncDate = 0x7f0e009b;

        public static final int progressBar = 0x7f0e00f7;

        public static final int progressBar1 = 0x7f0e0096;

        public static final int progressBar2 = 0x7f0e009a;

        public static final int progressBar3 = 0x7f0e009e;

        public static final int progressBar4 = 0x7f0e00a3;

        public static final int progressBar5 = 0x7f0e00a7;

        public static final int progressBar6 = 0x7f0e00ab;

        public static final int promoDate = 0x7f0e01c7;

        public static final int promoTag = 0x7f0e00e5;

        public static final int purchaseHistory = 0x7f0e01dd;

        public static final int purgeHistory = 0x7f0e024d;

        public static final int qty = 0x7f0e00f6;

        public static final int qtyAvail = 0x7f0e00d4;

        public static final int qtyAvailable = 0x7f0e00ee;

        public static final int qtyAvailText = 0x7f0e00d5;

        public static final int qtyText = 0x7f0e00f5;

        public static final int quantity = 0x7f0e01c3;

        public static final int quote = 0x7f0e0171;

        public static final int quoteOrder = 0x7f0e0080;

        public static final int quoteOrderText = 0x7f0e007f;

        public static final int quoteTotal = 0x7f0e0081;

        public static final int radio1 = 0x7f0e0236;

        public static final int radio2 = 0x7f0e0237;

        public static final int radio3 = 0x7f0e0238;

        public static final int rank = 0x7f0e01db;

        public static final int rankText = 0x7f0e01da;

        public static final int refNo = 0x7f0e00bc;

        public static final int refNoText = 0x7f0e00b9;

        public static final int refresh = 0x7f0e0245;

        public static final int regular = 0x7f0e0170;

        public static final int regularOrder = 0x7f0e007d;

        public static final int regularOrderText = 0x7f0e007c;

        public static final int regularTotal = 0x7f0e007e;

        public static final int relativeLayout1 = 0x7f0e0005;

        public static final int remainAmt = 0x7f0e00c6;

        public static final int remainAmtText = 0x7f0e00c5;

        public static final int removeFromCart = 0x7f0e0252;

        public static final int reorder = 0x7f0e024e;

        public static final int resendOrderBtn = 0x7f0e00c8;

        public static final int resetButton = 0x7f0e0253;

        public static final int resetInventory = 0x7f0e023d;

        public static final int resetPriceList = 0x7f0e023c;

        public static final int resetProduct = 0x7f0e023b;

        public static final int returnModeLayout = 0x7f0e01b3;

        public static final int returnOrder = 0x7f0e0086;

        public static final int returnOrderText = 0x7f0e0085;

        public static final int returnReasonText = 0x7f0e01ba;

        public static final int returnTotal = 0x7f0e0087;

        public static final int returnType = 0x7f0e0173;

        public static final int rootLayout = 0x7f0e01aa;

        public static final int routeStop = 0x7f0e003e;

        public static final int sMap = 0x7f0e01fc;

        public static final int saddr1 = 0x7f0e0031;

        public static final int saddr2 = 0x7f0e0033;

        public static final int saddr3 = 0x7f0e0034;

        public static final int sale = 0x7f0e0172;

        public static final int salesHistorySync = 0x7f0e00aa;

        public static final int salesHistorySyncDate = 0x7f0e00ac;

        public static final int salesList = 0x7f0e01fa;

        public static final int salesRepSpinner = 0x7f0e01e8;

        public static final int salesSummary = 0x7f0e0240;

        public static final int satellite = 0x7f0e0003;

        public static final int save = 0x7f0e0257;

        public static final int saveButton = 0x7f0e0254;

        public static final int savePrinter = 0x7f0e0199;

        public static final int scanAutoUpdate = 0x7f0e0231;

        public static final int scanAutoUpdateText = 0x7f0e0230;

        public static final int scanModeSwitch = 0x7f0e0136;

        public static final int scanModeText = 0x7f0e0135;

        public static final int scity = 0x7f0e0035;

        public static final int scountry = 0x7f0e0037;

        public static final int scrollView = 0x7f0e017b;

        public static final int scrollview = 0x7f0e01fd;

        public static final int sdept = 0x7f0e00ae;

        public static final int search = 0x7f0e0042;

        public static final int searchView = 0x7f0e013c;

        public static final int securityCode = 0x7f0e0075;

        public static final int selectOption = 0x7f0e011a;

        public static final int serialNumber = 0x7f0e01cf;

        public static final int serialNumberText = 0x7f0e01ce;

        public static final int shipDate = 0x7f0e0125;

        public static final int shipDateText = 0x7f0e0124;

        public static final int shipQty = 0x7f0e0166;

        public static final int shipVia = 0x7f0e0163;

        public static final int shipViaText = 0x7f0e0162;

        public static final int shipto = 0x7f0e01fb;

        public static final int shiptoFragment = 0x7f0e00b2;

        public static final int shoppingCart = 0x7f0e003c;

        public static final int showTodayAccount = 0x7f0e0045;

        public static final int showTodayAccountText = 0x7f0e0046;

        public static final int sid = 0x7f0e0038;

        public static final int slash = 0x7f0e00e2;

        public static final int sname = 0x7f0e0032;

        public static final int specialNote = 0x7f0e012e;

        public static final int specialNoteText = 0x7f0e012d;

        public static final int sphone = 0x7f0e0039;

        public static final int splitByLoc = 0x7f0e01c5;

        public static final int sstate = 0x7f0e0036;

        public static final int stateSpinner = 0x7f0e0203;

        public static final int status = 0x7f0e003b;

        public static final int statusText = 0x7f0e016d;

        public static final int submit = 0x7f0e0066;

        public static final int submitOrder = 0x7f0e0250;

        public static final int submitPayment = 0x7f0e0248;

        public static final int summaryOnly = 0x7f0e019e;

        public static final int summaryTab = 0x7f0e013f;

        public static final int swipe = 0x7f0e006a;

        public static final int swipeMessage = 0x7f0e007a;

        public static final int swipeText = 0x7f0e006b;

        public static final int syncData = 0x7f0e023e;

        public static final int syncDate = 0x7f0e00cc;

        public static final int syncDateText = 0x7f0e00cb;

        public static final int syncOrders = 0x7f0e024c;

        public static final int syncPayments = 0x7f0e0251;

        public static final int syncSingleOrderBtn = 0x7f0e00ce;

        public static final int szip = 0x7f0e0015;

        public static final int tab1 = 0x7f0e01c6;

        public static final int tabHost = 0x7f0e011c;

        public static final int tableRow0 = 0x7f0e01ec;

        public static final int tableRow1 = 0x7f0e01ed;

        public static final int tableRow10 = 0x7f0e01f6;

        public static final int tableRow11 = 0x7f0e01f7;

        public static final int tableRow12 = 0x7f0e01f8;

        public static final int tableRow13 = 0x7f0e01f9;

        public static final int tableRow2 = 0x7f0e01ee;

        public static final int tableRow3 = 0x7f0e01ef;

        public static final int tableRow4 = 0x7f0e01f0;

        public static final int tableRow5 = 0x7f0e01f1;

        public static final int tableRow6 = 0x7f0e01f2;

        public static final int tableRow7 = 0x7f0e01f3;

        public static final int tableRow8 = 0x7f0e01f4;

        public static final int tableRow9 = 0x7f0e01f5;

        public static final int tax = 0x7f0e015a;

        public static final int taxId = 0x7f0e0209;

        public static final int taxIdText = 0x7f0e020a;

        public static final int taxText = 0x7f0e0159;

        public static final int taxTotal = 0x7f0e0059;

        public static final int taxTotalTextView = 0x7f0e0058;

        public static final int taxable = 0x7f0e01d7;

        public static final int tenderAmount = 0x7f0e0189;

        public static final int tenderAmountTextView = 0x7f0e0188;

        public static final int tenderAmt = 0x7f0e0060;

        public static final int tenderAmtText = 0x7f0e005f;

        public static final int terms = 0x7f0e0019;

        public static final int termsText = 0x7f0e0018;

        public static final int terrain = 0x7f0e0004;

        public static final int testBattery = 0x7f0e0196;

        public static final int testButton = 0x7f0e0191;

        public static final int testPrint = 0x7f0e0198;

        public static final int textView1 = 0x7f0e0008;

        public static final int textView10 = 0x7f0e0076;

        public static final int textView2 = 0x7f0e000a;

        public static final int textView3 = 0x7f0e009f;

        public static final int textView4 = 0x7f0e00ec;

        public static final int textView5 = 0x7f0e006c;

        public static final int textView6 = 0x7f0e006e;

        public static final int textView7 = 0x7f0e0070;

        public static final int textView8 = 0x7f0e0072;

        public static final int textView9 = 0x7f0e0074;

        public static final int textmsg = 0x7f0e0048;

        public static final int title = 0x7f0e005e;

        public static final int tooltip_bottomframe = 0x7f0e021f;

        public static final int tooltip_contentholder = 0x7f0e021c;

        public static final int tooltip_contenttv = 0x7f0e021d;

        public static final int tooltip_pointer_down = 0x7f0e0220;

        public static final int tooltip_pointer_up = 0x7f0e021b;

        public static final int tooltip_shadow = 0x7f0e021e;

        public static final int tooltip_topframe = 0x7f0e021a;

        public static final int tooltipframelayout = 0x7f0e01e0;

        public static final int total = 0x7f0e015b;

        public static final int totalGP = 0x7f0e0178;

        public static final int totalGPText = 0x7f0e0179;

        public static final int totalPaid = 0x7f0e0176;

        public static final int totalPaidText = 0x7f0e0177;

        public static final int totalText = 0x7f0e00c7;

        public static final int trackInfo = 0x7f0e0165;

        public static final int trackInfoTab = 0x7f0e0161;

        public static final int trackInfoText = 0x7f0e0164;

        public static final int transType = 0x7f0e0108;

        public static final int transTypeText = 0x7f0e0107;

        public static final int unitPrice = 0x7f0e01ad;

        public static final int uom = 0x7f0e00e1;

        public static final int uomSegment = 0x7f0e01ac;

        public static final int updateQty = 0x7f0e00ed;

        public static final int updateSwitch = 0x7f0e00c2;

        public static final int updateText = 0x7f0e00c1;

        public static final int updateTime = 0x7f0e01bd;

        public static final int userId = 0x7f0e00f8;

        public static final int userPrefs = 0x7f0e0241;

        public static final int validationMsg = 0x7f0e0067;

        public static final int versionText = 0x7f0e0009;

        public static final int walkInCustomerBtn = 0x7f0e0043;

        public static final int warningMsg = 0x7f0e005d;

        public static final int weight = 0x7f0e01cd;

        public static final int weightText = 0x7f0e01cc;

        public static final int welcome = 0x7f0e003f;

        public static final int zipcodeEditText = 0x7f0e0204;
    }

    public static final class integer {

        public static final int google_play_services_version = 0x7f080000;
    }

    public static final class layout {

        public static final int aboutme = 0x7f030000;

        public static final int account_info = 0x7f030001;

        public static final int account_row = 0x7f030002;

        public static final int account_selection = 0x7f030003;

        public static final int alert_popover = 0x7f030004;

        public static final int analytics_data = 0x7f030005;

        public static final int billto = 0x7f030006;

        public static final int cash_payment = 0x7f030007;

        public static final int category_spinner_item = 0x7f030008;

        public static final int check_payment = 0x7f030009;

        public static final int credit_card_payment = 0x7f03000a;

        public static final int daily_order_summary_row = 0x7f03000b;

        public static final int data_sync = 0x7f03000c;

        public static final int department_row = 0x7f03000d;

        public static final int department_selection = 0x7f03000e;

        public static final int deposit_information = 0x7f03000f;

        public static final int deposit_row = 0x7f030010;

        public static final int discount_edit = 0x7f030011;

        public static final int edit_address = 0x7f030012;

        public static final int email_invoice = 0x7f030013;

        public static final int gift_card_payment = 0x7f030014;

        public static final int history_row = 0x7f030015;

        public static final int inventory_loc_row = 0x7f030016;

        public static final int inventory_location = 0x7f030017;

        public static final int item_image = 0x7f030018;

        public static final int item_row = 0x7f030019;

        public static final int location_row = 0x7f03001a;

        public static final int lot_information = 0x7f03001b;

        public static final int lot_information_row = 0x7f03001c;

        public static final int main = 0x7f03001d;

        public static final int message = 0x7f03001e;

        public static final int message_row = 0x7f03001f;

        public static final int open_invoice_detail = 0x7f030020;

        public static final int open_invoice_row = 0x7f030021;

        public static final int open_invoice_summary = 0x7f030022;

        public static final int open_invoices = 0x7f030023;

        public static final int option_row = 0x7f030024;

        public static final int order_detail = 0x7f030025;

        public static final int order_entry = 0x7f030026;

        public static final int order_history = 0x7f030027;

        public static final int order_inquiry = 0x7f030028;

        public static final int order_inquiry_detail = 0x7f030029;

        public static final int order_inquiry_detail_row = 0x7f03002a;

        public static final int order_inquiry_row = 0x7f03002b;

        public static final int order_summary = 0x7f03002c;

        public static final int payment_history = 0x7f03002d;

        public static final int payment_history_detail = 0x7f03002e;

        public static final int payment_history_row = 0x7f03002f;

        public static final int payment_method = 0x7f030030;

        public static final int printer_setup = 0x7f030031;

        public static final int printer_status = 0x7f030032;

        public static final int product_comments = 0x7f030033;

        public static final int product_detail = 0x7f030034;

        public static final int purchase_history = 0x7f030035;

        public static final int purchase_history_row = 0x7f030036;

        public static final int repeat_order = 0x7f030037;

        public static final int sales_rep_ytdsales_inquiry = 0x7f030038;

        public static final int sales_summary = 0x7f030039;

        public static final int shipto = 0x7f03003a;

        public static final int shiptoaddress_edit = 0x7f03003b;

        public static final int shopping_cart = 0x7f03003c;

        public static final int shopping_cart_selection = 0x7f03003d;

        public static final int shopping_cart_selection_row = 0x7f03003e;

        public static final int signature = 0x7f03003f;

        public static final int split_by_location = 0x7f030040;

        public static final int star_printer = 0x7f030041;

        public static final int tooltip = 0x7f030042;

        public static final int unavailable_item = 0x7f030043;

        public static final int unavailableitem_row = 0x7f030044;

        public static final int user_preferences = 0x7f030045;
    }

    public static final class menu {

        public static final int analytics_data = 0x7f0d0000;

        public static final int check_payment = 0x7f0d0001;

        public static final int credit_card_payment = 0x7f0d0002;

        public static final int data_sync = 0x7f0d0003;

        public static final int deposit_information = 0x7f0d0004;

        public static final int email_invoice = 0x7f0d0005;

        public static final int gift_card_payment = 0x7f0d0006;

        public static final int inventory_location = 0x7f0d0007;

        public static final int lot_information = 0x7f0d0008;

        public static final int main = 0x7f0d0009;

        public static final int message = 0x7f0d000a;

        public static final int more_option = 0x7f0d000b;

        public static final int open_invoice_detail = 0x7f0d000c;

        public static final int open_invoice_summary = 0x7f0d000d;

        public static final int open_invoices = 0x7f0d000e;

        public static final int order_entry = 0x7f0d000f;

        public static final int order_entry_printer_menu = 0x7f0d0010;

        public static final int order_history = 0x7f0d0011;

        public static final int order_inquiry = 0x7f0d0012;

        public static final int order_inquiry_detail = 0x7f0d0013;

        public static final int order_summary = 0x7f0d0014;

        public static final int payment_history = 0x7f0d0015;

        public static final int payment_popup = 0x7f0d0016;

        public static final int product_detail = 0x7f0d0017;

        public static final int repeat_order = 0x7f0d0018;

        public static final int sales_rep_ytdsales_inquiry = 0x7f0d0019;

        public static final int shiptoaddress_edit = 0x7f0d001a;

        public static final int shopping_cart = 0x7f0d001b;

        public static final int shopping_cart_selection = 0x7f0d001c;

        public static final int split_by_location = 0x7f0d001d;

        public static final int user_preferences = 0x7f0d001e;
    }

    public static final class raw {

        public static final int idt_unimagcfg_default = 0x7f050000;
    }

    public static final class string {

        public static final int AddToCart = 0x7f070050;

        public static final int AllowAnalytics = 0x7f070049;

        public static final int FutureOrder = 0x7f070045;

        public static final int GPSLocator = 0x7f070038;

        public static final int LocationSelection = 0x7f070044;

        public static final int MandatoryAccountCreation = 0x7f070052;

        public static final int MultipleUOM = 0x7f070046;

        public static final int OfflinePayment = 0x7f07004c;

        public static final int OfflineReturn = 0x7f070047;

        public static final int QuickAddRemove = 0x7f070055;

        public static final int SwipeCreditCard = 0x7f070043;

        public static final int UseRouting = 0x7f070053;

        public static final int ValidateRA = 0x7f070048;

        public static final int YearToDisplay = 0x7f07004a;

        public static final int account_id = 0x7f0700c0;

        public static final int account_info_title = 0x7f0700dd;

        public static final int account_selection_title = 0x7f0700dc;

        public static final int acount_num = 0x7f0700a2;

        public static final int action_settings = 0x7f0700ba;

        public static final int addr_1 = 0x7f07007e;

        public static final int addr_2 = 0x7f07007f;

        public static final int addr_3 = 0x7f070080;

        public static final int age_bucket = 0x7f0700a7;

        public static final int allowCreditCard = 0x7f070032;

        public static final int allowMultipleShoppingCart = 0x7f070042;

        public static final int allowOfflineCreditCard = 0x7f070051;

        public static final int allowPrint = 0x7f070041;

        public static final int allowShiptoEdit = 0x7f07003b;

        public static final int app_name = 0x7f07001f;

        public static final int app_type = 0x7f070025;

        public static final int arPayment = 0x7f070033;

        public static final int auth_client_needs_enabling_title = 0x7f070015;

        public static final int auth_client_needs_installation_title = 0x7f070016;

        public static final int auth_client_needs_update_title = 0x7f070017;

        public static final int auth_client_play_services_err_notification_msg = 0x7f070018;

        public static final int auth_client_requested_by_msg = 0x7f070019;

        public static final int auth_client_using_bad_version_title = 0x7f070014;

        public static final int available = 0x7f070099;

        public static final int available_qty = 0x7f070094;

        public static final int bid = 0x7f07007d;

        public static final int bigImageSuffix = 0x7f07002f;

        public static final int bill_to = 0x7f07006e;

        public static final int btn_makefullpayment = 0x7f07009f;

        public static final int btn_makepayment = 0x7f07009e;

        public static final int btn_reset = 0x7f0700d4;

        public static final int btn_save = 0x7f0700d5;

        public static final int btn_toggle = 0x7f07005f;

        public static final int cancel = 0x7f070026;

        public static final int card_number = 0x7f0700b5;

        public static final int card_requiretext = 0x7f0700b8;

        public static final int card_type = 0x7f0700b4;

        public static final int cart_checkout = 0x7f070022;

        public static final int cart_total = 0x7f0700b0;

        public static final int cash = 0x7f07006a;

        public static final int cashPayment = 0x7f07004e;

        public static final int category_name = 0x7f07008d;

        public static final int change = 0x7f070065;

        public static final int check = 0x7f07006b;

        public static final int checkPayment = 0x7f07004f;

        public static final int check_number = 0x7f0700af;

        public static final int clear = 0x7f070027;

        public static final int com_talrorel_mobile_MainActivity = 0x7f07001d;

        public static final int com_talrorel_mobile_StoreSelection = 0x7f07001e;

        public static final int comment_text = 0x7f0700b1;

        public static final int comments = 0x7f07005e;

        public static final int common_google_play_services_enable_button = 0x7f070006;

        public static final int common_google_play_services_enable_text = 0x7f070005;

        public static final int common_google_play_services_enable_title = 0x7f070004;

        public static final int common_google_play_services_install_button = 0x7f070003;

        public static final int common_google_play_services_install_text_phone = 0x7f070001;

        public static final int common_google_play_services_install_text_tablet = 0x7f070002;

        public static final int common_google_play_services_install_title = 0x7f070000;

        public static final int common_google_play_services_invalid_account_text = 0x7f07000c;

        public static final int common_google_play_services_invalid_account_title = 0x7f07000b;

        public static final int common_google_play_services_network_error_text = 0x7f07000a;

        public static final int common_google_play_services_network_error_title = 0x7f070009;

        public static final int common_google_play_services_unknown_issue = 0x7f07000d;

        public static final int common_google_play_services_unsupported_date_text = 0x7f070010;

        public static final int common_google_play_services_unsupported_text = 0x7f07000f;

        public static final int common_google_play_services_unsupported_title = 0x7f07000e;

        public static final int common_google_play_services_update_button = 0x7f070011;

        public static final int common_google_play_services_update_text = 0x7f070008;

        public static final int common_google_play_services_update_title = 0x7f070007;

        public static final int common_signin_button_text = 0x7f070012;

        public static final int common_signin_button_text_long = 0x7f070013;

        public static final int confImageURL = 0x7f07002d;

        public static final int copyShiptoEdit = 0x7f07003a;

        public static final int credit_card = 0x7f0700b3;

        public static final int creditcard = 0x7f07006c;

        public static final int curr_payment = 0x7f07009d;

        public static final int current_payment = 0x7f0700a6;

        public static final int customer_item = 0x7f07008e;

        public static final int data_sync_title = 0x7f070070;

        public static final int defaultPayment = 0x7f070029;

        public static final int demo = 0x7f07003c;

        public static final int departmentCheck = 0x7f070036;

        public static final int department_selection_title = 0x7f070079;

        public static final int desc = 0x7f070068;

        public static final int desc1 = 0x7f070092;

        public static final int desc2 = 0x7f070093;

        public static final int discount = 0x7f070061;

        public static final int displayAllowReturn = 0x7f070037;

        public static final int displayImage = 0x7f070030;

        public static final int display_shoppingcart = 0x7f07007a;

        public static final int dollar_icon = 0x7f07005d;

        public static final int download = 0x7f070058;

        public static final int due_amount = 0x7f07005c;

        public static final int due_date = 0x7f07009b;

        public static final int empty_historylist = 0x7f0700ac;

        public static final int empty_payment_historylist = 0x7f0700bd;

        public static final int empty_shoppingcartlist = 0x7f0700d7;

        public static final int exceed_text = 0x7f0700d1;

        public static final int expire_month = 0x7f0700b6;

        public static final int expire_year = 0x7f0700b7;

        public static final int ext = 0x7f070096;

        public static final int foodPricing = 0x7f070035;

        public static final int ga_appName = 0x7f07001c;

        public static final int ga_trackingId = 0x7f07001b;

        public static final int giftCardPayment = 0x7f07004d;

        public static final int go_back = 0x7f070057;

        public static final int gp = 0x7f0700c8;

        public static final int gp_text = 0x7f0700cb;

        public static final int hello_world = 0x7f0700bb;

        public static final int imageURL = 0x7f07002c;

        public static final int inv_amount = 0x7f07005a;

        public static final int inv_date = 0x7f07009a;

        public static final int inv_num = 0x7f0700a0;

        public static final int item_num = 0x7f0700d9;

        public static final int last_price = 0x7f0700d2;

        public static final int last_synced = 0x7f070073;

        public static final int loc_name = 0x7f070098;

        public static final int location_client_powered_by_google = 0x7f07001a;

        public static final int locorder_qty = 0x7f0700d8;

        public static final int menu_settings = 0x7f070020;

        public static final int neverShowDiscountInfo = 0x7f070054;

        public static final int noopen_inv = 0x7f0700a8;

        public static final int onAccount = 0x7f070069;

        public static final int open_invoice_summary_title = 0x7f0700a1;

        public static final int open_invoices_title = 0x7f0700a5;

        public static final int order_cost = 0x7f070089;

        public static final int order_date = 0x7f07008a;

        public static final int order_detail_title = 0x7f0700a9;

        public static final int order_history = 0x7f0700ab;

        public static final int order_num = 0x7f07009c;

        public static final int order_number = 0x7f07008b;

        public static final int order_qty = 0x7f0700cf;

        public static final int order_summary_title = 0x7f0700ad;

        public static final int order_total = 0x7f070088;

        public static final int ordertotoal_cost = 0x7f070063;

        public static final int original_price = 0x7f0700c6;

        public static final int override_price = 0x7f0700d0;

        public static final int pack_desc = 0x7f070097;

        public static final int packdesc = 0x7f0700c5;

        public static final int paid_amount = 0x7f07005b;

        public static final int paid_by = 0x7f0700aa;

        public static final int partialAccountSync = 0x7f070040;

        public static final int partialInventorySync = 0x7f07003d;

        public static final int partialPriceListSync = 0x7f07003e;

        public static final int partialProductSync = 0x7f07003f;

        public static final int payment_amount = 0x7f0700bf;

        public static final int payment_checkout = 0x7f070023;

        public static final int payment_date = 0x7f0700c1;

        public static final int payment_history_detail_title = 0x7f0700be;

        public static final int payment_history_title = 0x7f0700bc;

        public static final int payment_total = 0x7f070066;

        public static final int payment_type = 0x7f0700a4;

        public static final int po_number = 0x7f070059;

        public static final int po_qty = 0x7f0700ca;

        public static final int po_requiretext = 0x7f0700b2;

        public static final int price = 0x7f070091;

        public static final int priceFormat = 0x7f070031;

        public static final int print = 0x7f07008c;

        public static final int printer_setup_title = 0x7f0700de;

        public static final int product_desc1 = 0x7f0700c3;

        public static final int product_desc2 = 0x7f0700c4;

        public static final int product_price = 0x7f0700c7;

        public static final int qty = 0x7f070095;

        public static final int qty_avail = 0x7f0700cd;

        public static final int qty_available = 0x7f0700c9;

        public static final int qty_po = 0x7f0700ce;

        public static final int save = 0x7f070028;

        public static final int scity = 0x7f070081;

        public static final int scountry = 0x7f070084;

        public static final int select_payment = 0x7f0700ae;

        public static final int serviceResponse = 0x7f07002b;

        public static final int serviceURL = 0x7f07002a;

        public static final int ship_to = 0x7f07006f;

        public static final int shiptoaddress_edit_title = 0x7f0700d3;

        public static final int shop_from_department = 0x7f07007b;

        public static final int shopping_cart_title = 0x7f0700d6;

        public static final int sid = 0x7f070087;

        public static final int sku_number = 0x7f0700c2;

        public static final int slash_icon = 0x7f070090;

        public static final int smallImageSuffix = 0x7f07002e;

        public static final int sname = 0x7f070085;

        public static final int splitLocation = 0x7f070039;

        public static final int split_by_location_title = 0x7f0700da;

        public static final int sstate = 0x7f070082;

        public static final int start_order = 0x7f07007c;

        public static final int store_id = 0x7f070056;

        public static final int submit_order = 0x7f070021;

        public static final int submit_payment = 0x7f070024;

        public static final int subtotal = 0x7f070060;

        public static final int sync_accountreceivable = 0x7f070077;

        public static final int sync_all = 0x7f070071;

        public static final int sync_date = 0x7f070067;

        public static final int sync_masterdata = 0x7f070072;

        public static final int sync_productdata = 0x7f070074;

        public static final int sync_productinventory = 0x7f070076;

        public static final int sync_productprice = 0x7f070075;

        public static final int sync_saleshisotry = 0x7f070078;

        public static final int szip = 0x7f070083;

        public static final int tax = 0x7f070062;

        public static final int tender_amount = 0x7f070064;

        public static final int textView2 = 0x7f070086;

        public static final int title_activity_analytics_data = 0x7f0700e8;

        public static final int title_activity_check_payment = 0x7f0700eb;

        public static final int title_activity_credit_card_payment = 0x7f0700ec;

        public static final int title_activity_deposit_information = 0x7f0700ed;

        public static final int title_activity_discount_edit = 0x7f0700ef;

        public static final int title_activity_email_invoice = 0x7f0700e5;

        public static final int title_activity_gift_card_payment = 0x7f0700ee;

        public static final int title_activity_inventory_location = 0x7f0700f3;

        public static final int title_activity_item_image = 0x7f0700e7;

        public static final int title_activity_lot_information = 0x7f0700f4;

        public static final int title_activity_message = 0x7f0700e1;

        public static final int title_activity_order_inquiry = 0x7f0700df;

        public static final int title_activity_order_inquiry_detail = 0x7f0700e0;

        public static final int title_activity_payment_popup = 0x7f0700ea;

        public static final int title_activity_product_comments = 0x7f0700f2;

        public static final int title_activity_purchase_history = 0x7f0700f1;

        public static final int title_activity_repeat_order = 0x7f0700e6;

        public static final int title_activity_sales_rep_ytdsales_inquiry = 0x7f0700e9;

        public static final int title_activity_sales_summary = 0x7f0700e4;

        public static final int title_activity_shopping_cart_selection = 0x7f0700e3;

        public static final int title_activity_star_printer = 0x7f0700e2;

        public static final int title_activity_unavailable_item = 0x7f0700f0;

        public static final int title_split_by_location = 0x7f0700b9;

        public static final int total_payment = 0x7f0700a3;

        public static final int uom = 0x7f07008f;

        public static final int update_shoppingcart = 0x7f0700cc;

        public static final int useCashDrawer = 0x7f07004b;

        public static final int user_preferences_title = 0x7f0700db;

        public static final int verifyOrder = 0x7f070034;

        public static final int welcome = 0x7f07006d;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f0c0000;

        public static final int AppTheme = 0x7f0c0001;

        public static final int S2kTheme = 0x7f0c0002;

        public static final int Theme_MyAppTheme_ActionBar = 0x7f0c0003;

        public static final int Theme_MyAppTheme_ActionBar_TitleTextStyle = 0x7f0c0004;

        public static final int MyMenuTextAppearance = 0x7f0c0005;

        public static final int PopupTheme = 0x7f0c0006;
    }

    public static final class styleable {

        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };

        public static final int[] MapAttrs = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };

        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;

        public static final int AdsAttrs_adUnitId = 2;

        public static final int MapAttrs_cameraBearing = 1;

        public static final int MapAttrs_cameraTargetLat = 2;

        public static final int MapAttrs_cameraTargetLng = 3;

        public static final int MapAttrs_cameraTilt = 4;

        public static final int MapAttrs_cameraZoom = 5;

        public static final int MapAttrs_mapType = 0;

        public static final int MapAttrs_uiCompass = 6;

        public static final int MapAttrs_uiRotateGestures = 7;

        public static final int MapAttrs_uiScrollGestures = 8;

        public static final int MapAttrs_uiTiltGestures = 9;

        public static final int MapAttrs_uiZoomControls = 10;

        public static final int MapAttrs_uiZoomGestures = 11;

        public static final int MapAttrs_useViewLifecycle = 12;

        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
