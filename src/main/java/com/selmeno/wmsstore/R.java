package com.selmeno.wmsstore;

public final class R {
    private R() {}
    public static final class array {
        public static final int rows_per_page=2130903040;
        public static final int status_filter=2130903041;
        private array() {}
    }
    public static final class color {
        public static final int background=2131099677;
        public static final int black=2131099682;
        public static final int dark_gray=2131099696;
        public static final int foreground=2131099749;
        public static final int gray=2131099752;
        public static final int ic_launcher_background=2131099756;
        public static final int light_gray=2131099757;
        public static final int purple_200=2131100393;
        public static final int purple_500=2131100394;
        public static final int purple_700=2131100395;
        public static final int red=2131100396;
        public static final int teal_200=2131100410;
        public static final int teal_700=2131100411;
        public static final int text_primary=2131100412;
        public static final int white=2131100415;
        private color() {}
    }
    public static final class drawable {
        public static final int bg_card_blue=2131230845;
        public static final int bg_card_compact=2131230846;
        public static final int bg_card_gray=2131230847;
        public static final int bg_card_yellow=2131230848;
        public static final int bg_dialog_rounded=2131230849;
        public static final int bg_item_border=2131230850;
        public static final int bg_last7days=2131230851;
        public static final int bg_spinner=2131230852;
        public static final int bottom_sheet_bg=2131230853;
        public static final int edittext_background=2131230883;
        public static final int ic_add_order=2131230884;
        public static final int ic_arrow_left=2131230886;
        public static final int ic_arrow_right=2131230887;
        public static final int ic_audit=2131230888;
        public static final int ic_baseline_arrow_back_24=2131230889;
        public static final int ic_baseline_person_24=2131230890;
        public static final int ic_baseline_settings_24=2131230891;
        public static final int ic_bell=2131230892;
        public static final int ic_calendar=2131230893;
        public static final int ic_clear=2131230896;
        public static final int ic_data=2131230900;
        public static final int ic_date_range=2131230901;
        public static final int ic_delete=2131230902;
        public static final int ic_edit=2131230903;
        public static final int ic_filter=2131230905;
        public static final int ic_filter_list_24=2131230906;
        public static final int ic_issue=2131230908;
        public static final int ic_launcher_background=2131230911;
        public static final int ic_launcher_foreground=2131230912;
        public static final int ic_minus=2131230916;
        public static final int ic_notification=2131230921;
        public static final int ic_plus=2131230922;
        public static final int ic_rows=2131230923;
        public static final int ic_scan=2131230924;
        public static final int ic_settings=2131230926;
        public static final int icon_splash=2131230931;
        public static final int input_bg=2131230932;
        public static final int order_item_background=2131231007;
        public static final int qty_background=2131231008;
        public static final int scan_qr=2131231020;
        public static final int status_badge_blue=2131231023;
        public static final int status_badge_green=2131231024;
        public static final int status_badge_grey=2131231025;
        public static final int status_badge_indigo=2131231026;
        public static final int status_badge_orange=2131231027;
        public static final int status_badge_purple=2131231028;
        public static final int status_badge_red=2131231029;
        public static final int status_badge_teal=2131231030;
        public static final int status_badge_yellow=2131231031;
        private drawable() {}
    }
    public static final class id {
        public static final int OrderlastSevenDays=2131296271;
        public static final int action_filter=2131296333;
        public static final int action_settings=2131296340;
        public static final int action_submit=2131296341;
        public static final int appLogo=2131296355;
        public static final int btnAddItem=2131296374;
        public static final int btnCancelIssuance=2131296375;
        public static final int btnDelete=2131296376;
        public static final int btnEdit=2131296377;
        public static final int btnLogin=2131296378;
        public static final int btnMarkDelivered=2131296379;
        public static final int btnMinus=2131296380;
        public static final int btnMultiForm=2131296381;
        public static final int btnPlus=2131296382;
        public static final int btnShowBottomSheet=2131296383;
        public static final int btnSubmitCode=2131296384;
        public static final int btnSubmitMultiForm=2131296385;
        public static final int btnSubmitOrder=2131296386;
        public static final int btnSubmitReceived=2131296387;
        public static final int btnUpdateServer=2131296388;
        public static final int buttonContainer=2131296393;
        public static final int card_add_order=2131296398;
        public static final int cbDeliveryIncident=2131296400;
        public static final int cbPriceLabelBig=2131296401;
        public static final int cbPriceLabelSmall=2131296402;
        public static final int cbReturnDC=2131296403;
        public static final int cbTransferStore=2131296404;
        public static final int cbWriteOff=2131296405;
        public static final int clearDateBtn=2131296418;
        public static final int codeInputLayout=2131296424;
        public static final int containerItems=2131296432;
        public static final int dateRangeBtn=2131296445;
        public static final int dummyItemsContainer=2131296498;
        public static final int editEmail=2131296504;
        public static final int editPassword=2131296505;
        public static final int editServerName=2131296506;
        public static final int editTextCode=2131296507;
        public static final int emailLayout=2131296510;
        public static final int etBox=2131296516;
        public static final int etCode=2131296517;
        public static final int etDesc=2131296518;
        public static final int etPallet=2131296519;
        public static final int etPcs=2131296520;
        public static final int etQty=2131296521;
        public static final int etReason=2131296522;
        public static final int headerItemsSection=2131296553;
        public static final int imgScanIcon=2131296571;
        public static final int inputQuantity=2131296578;
        public static final int inputQuantityLayout=2131296579;
        public static final int inputRemarks=2131296580;
        public static final int itemCode=2131296584;
        public static final int itemName=2131296585;
        public static final int itemQtyInput=2131296586;
        public static final int labelDescription=2131296590;
        public static final int labelSubDescription=2131296591;
        public static final int lastSevenDays=2131296593;
        public static final int layoutActions=2131296595;
        public static final int layoutOptions=2131296596;
        public static final int layoutReasonOptions=2131296597;
        public static final int llUpcomingContainer=2131296612;
        public static final int loginTitle=2131296613;
        public static final int low_stock_container=2131296614;
        public static final int nextPageBtn=2131296685;
        public static final int orderItemsRecyclerView=2131296698;
        public static final int pageIndicator=2131296703;
        public static final int paginationContainer=2131296704;
        public static final int passwordLayout=2131296710;
        public static final int prevPageBtn=2131296720;
        public static final int quantityGroup=2131296723;
        public static final int recyclerItems=2131296727;
        public static final int rootLayout=2131296733;
        public static final int rowSpinner=2131296736;
        public static final int rvMultiFormItems=2131296739;
        public static final int rvOrderItems=2131296740;
        public static final int sanCode=2131296741;
        public static final int scrollDummyItems=2131296748;
        public static final int scrollView=2131296751;
        public static final int searchEditText=2131296753;
        public static final int searchFilterContainer=2131296754;
        public static final int searchFilterLayout=2131296755;
        public static final int section_title=2131296780;
        public static final int serverLayout=2131296784;
        public static final int spinnerCategory=2131296805;
        public static final int spinnerOrderStatus=2131296806;
        public static final int statsRow=2131296823;
        public static final int statusSpinner=2131296824;
        public static final int tabLayout=2131296830;
        public static final int tableLayout=2131296832;
        public static final int textForgot=2131296849;
        public static final int textItemName=2131296850;
        public static final int textItemQuantity=2131296851;
        public static final int textRemarks=2131296852;
        public static final int text_greeting=2131296857;
        public static final int titlePO=2131296880;
        public static final int toolbar=2131296883;
        public static final int topSection=2131296886;
        public static final int tvAndroidId=2131296896;
        public static final int tvBarcode=2131296897;
        public static final int tvDateCreated=2131296898;
        public static final int tvDesc=2131296899;
        public static final int tvDescription=2131296900;
        public static final int tvItemCode=2131296901;
        public static final int tvItemCount=2131296902;
        public static final int tvItemName=2131296903;
        public static final int tvLoadingMessage=2131296904;
        public static final int tvMoNumber=2131296905;
        public static final int tvMoveOrderNumber=2131296906;
        public static final int tvOptionsHeader=2131296907;
        public static final int tvProductName=2131296908;
        public static final int tvProposed=2131296909;
        public static final int tvQty=2131296910;
        public static final int tvRemarks=2131296911;
        public static final int tvSan=2131296912;
        public static final int tvSanCode=2131296913;
        public static final int tvSold=2131296914;
        public static final int tvStatus=2131296915;
        public static final int tvTaskStatus=2131296916;
        public static final int tvTotalQty=2131296917;
        public static final int txtInstructions=2131296918;
        public static final int txtOrderedUnordered=2131296919;
        public static final int txtTotalItems=2131296920;
        public static final int txtTotalPallets=2131296921;
        private id() {}
    }
    public static final class layout {
        public static final int activity_detailed_item=2131492892;
        public static final int activity_item_scan_po=2131492893;
        public static final int activity_login=2131492894;
        public static final int activity_main=2131492895;
        public static final int activity_multi_form=2131492896;
        public static final int activity_order_details=2131492897;
        public static final int activity_order_list=2131492898;
        public static final int activity_settings=2131492899;
        public static final int activity_store_scan=2131492900;
        public static final int activity_view_mo=2131492901;
        public static final int bottom_sheet_item=2131492902;
        public static final int dialog_add_item=2131492919;
        public static final int dialog_edit_item=2131492924;
        public static final int dialog_loading=2131492929;
        public static final int dialog_quantity_entry=2131492930;
        public static final int dialog_receive_items=2131492932;
        public static final int dialog_review_issuance=2131492933;
        public static final int item_order=2131492935;
        public static final int item_order_detail=2131492936;
        public static final int item_review_card=2131492937;
        public static final int item_store_item=2131492938;
        public static final int item_view_mo_item=2131492939;
        public static final int layout_card_dynamic=2131492940;
        public static final int row_multiform_item=2131492998;
        private layout() {}
    }
    public static final class menu {
        public static final int menu_main=2131623936;
        public static final int menu_settings=2131623937;
        public static final int menu_submit=2131623938;
        private menu() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=2131689472;
        public static final int ic_launcher_foreground=2131689473;
        public static final int ic_launcher_round=2131689474;
        private mipmap() {}
    }
    public static final class string {
        public static final int app_logo=2131820572;
        public static final int app_name=2131820573;
        public static final int audit=2131820575;
        public static final int audit_desc=2131820576;
        public static final int code_hint=2131820587;
        public static final int configuration=2131820588;
        public static final int configuration_desc=2131820589;
        public static final int description=2131820590;
        public static final int enter_code=2131820591;
        public static final int hi_user=2131820598;
        public static final int hint_email=2131820600;
        public static final int hint_password=2131820601;
        public static final int item_code=2131820603;
        public static final int maintenance=2131820620;
        public static final int maintenance_desc=2131820621;
        public static final int menu_settings=2131820644;
        public static final int notification_bell=2131820707;
        public static final int operation=2131820708;
        public static final int operation_desc=2131820709;
        public static final int operations=2131820710;
        public static final int po_desc=2131820716;
        public static final int po_number=2131820717;
        public static final int receive=2131820718;
        public static final int receive_desc=2131820719;
        public static final int reports=2131820720;
        public static final int reports_desc=2131820721;
        public static final int scan_desc=2131820722;
        public static final int scan_icon=2131820723;
        public static final int server_desc=2131820728;
        public static final int server_name=2131820729;
        public static final int settings=2131820730;
        public static final int submit=2131820734;
        public static final int subtitle=2131820735;
        public static final int text_forgot_password=2131820737;
        public static final int text_login=2131820738;
        public static final int title=2131820739;
        public static final int title_toolbar=2131820740;
        public static final int update_server=2131820741;
        private string() {}
    }
    public static final class style {
        public static final int Theme_WMS=2131886760;
        public static final int Theme_WMS_FullScreenDialog=2131886761;
        private style() {}
    }
    public static final class xml {
        public static final int backup_rules=2132017152;
        public static final int data_extraction_rules=2132017153;
        private xml() {}
    }
}
