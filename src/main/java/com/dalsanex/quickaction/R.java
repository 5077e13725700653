package com.dalsanex.quickaction;

public final class R {
    private R() {}

    public static final class anim {
        public static final int disappear=0x7f010002;
        public static final int grow_from_bottom=0x7f010005;
        public static final int grow_from_bottomleft_to_topright=0x7f010006;
        public static final int grow_from_bottomright_to_topleft=0x7f010007;
        public static final int grow_from_top=0x7f010008;
        public static final int grow_from_topleft_to_bottomright=0x7f010009;
        public static final int grow_from_topright_to_bottomleft=0x7f01000a;
        public static final int pump_bottom=0x7f01000b;
        public static final int pump_top=0x7f01000c;
        public static final int rail=0x7f01000f;
        public static final int shrink_from_bottom=0x7f010010;
        public static final int shrink_from_bottomleft_to_topright=0x7f010011;
        public static final int shrink_from_bottomright_to_topleft=0x7f010012;
        public static final int shrink_from_top=0x7f010013;
        public static final int shrink_from_topleft_to_bottomright=0x7f010014;
        public static final int shrink_from_topright_to_bottomleft=0x7f010015;

        private anim() {}
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f06006f;
        public static final int action_item_selected=0x7f060070;
        public static final int arrow_down=0x7f060073;
        public static final int arrow_up=0x7f060074;
        public static final int icon=0x7f0600e1;
        public static final int menu_cancel=0x7f0600f0;
        public static final int menu_down_arrow=0x7f0600f1;
        public static final int menu_eraser=0x7f0600f2;
        public static final int menu_info=0x7f0600f3;
        public static final int menu_ok=0x7f0600f4;
        public static final int menu_search=0x7f0600f5;
        public static final int menu_up_arrow=0x7f0600f6;
        public static final int popup=0x7f060104;

        private drawable() {}
    }
    public static final class id {
        public static final int arrow_down=0x7f070055;
        public static final int arrow_up=0x7f070056;
        public static final int btn1=0x7f07005b;
        public static final int btn2=0x7f07005c;
        public static final int btn3=0x7f07005d;
        public static final int iv_icon=0x7f070084;
        public static final int scroller=0x7f0700a9;
        public static final int tracks=0x7f0700c8;
        public static final int tv_title=0x7f0700d5;

        private id() {}
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f090018;
        public static final int action_item_vertical=0x7f090019;
        public static final int horiz_separator=0x7f090036;
        public static final int main=0x7f090043;
        public static final int popup_horizontal=0x7f090055;
        public static final int popup_vertical=0x7f090056;

        private layout() {}
    }
    public static final class style {
        public static final int Animations=0x7f0c0000;
        public static final int Animations_PopDownMenu=0x7f0c0001;
        public static final int Animations_PopDownMenu_Center=0x7f0c0002;
        public static final int Animations_PopDownMenu_Left=0x7f0c0003;
        public static final int Animations_PopDownMenu_Reflect=0x7f0c0004;
        public static final int Animations_PopDownMenu_Right=0x7f0c0005;
        public static final int Animations_PopUpMenu=0x7f0c0006;
        public static final int Animations_PopUpMenu_Center=0x7f0c0007;
        public static final int Animations_PopUpMenu_Left=0x7f0c0008;
        public static final int Animations_PopUpMenu_Reflect=0x7f0c0009;
        public static final int Animations_PopUpMenu_Right=0x7f0c000a;

        private style() {}
    }
}
