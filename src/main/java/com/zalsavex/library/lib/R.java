package com.zalsavex.library.lib;

public final class R {
	  public static final class attr {
		    public static final int autoScrollFaster = 0x7f0100a7;
		    public static final int gap = 0x7f0100a2;
		    public static final int gapColor = 0x7f0100a3;
		    public static final int listsDivider = 0x7f0100a5;
		    public static final int listsDividerHeight = 0x7f0100a6;
		    public static final int scrollFaster = 0x7f0100a8;
		    public static final int selectorColor = 0x7f0100af;
		    public static final int speed = 0x7f0100a4;
		  }

		  public static final class dimen {
		    public static final int activity_horizontal_margin = 0x7f090018;
		    public static final int activity_vertical_margin = 0x7f090020;
		    public static final int default_margin_between_lists = 0x7f090024;
		  }

		  public static final class drawable {
		    public static final int ic_launcher = 0x7f020083;
		  }

		  public static final class id {
		    public static final int gap = 0x7f0e0085;
		    public static final int left = 0x7f0e0011;
		    public static final int linked = 0x7f0e001b;
		    public static final int list_left = 0x7f0e0084;
		    public static final int list_right = 0x7f0e0086;
		    public static final int off = 0x7f0e001c;
		    public static final int right = 0x7f0e0012;
		  }

		  public static final class layout {
		    public static final int gap = 0x7f030021;
		    public static final int listbuddies = 0x7f030024;
		  }

		  public static final class string {
		    public static final int action_settings = 0x7f07000d;
		    public static final int app_name = 0x7f070011;
		    public static final int hello_world = 0x7f070031;
		  }

		  public static final class styleable {
		    public static final int[] ListBuddiesOptions = {
		        0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5,
		        0x7f0100a6, 0x7f0100a7, 0x7f0100a8
		    };
		    public static final int ListBuddiesOptions_autoScrollFaster = 5;
		    public static final int ListBuddiesOptions_gap = 0;
		    public static final int ListBuddiesOptions_gapColor = 1;
		    public static final int ListBuddiesOptions_listsDivider = 3;
		    public static final int ListBuddiesOptions_listsDividerHeight = 4;
		    public static final int ListBuddiesOptions_scrollFaster = 6;
		    public static final int ListBuddiesOptions_speed = 2;
		    public static final int[] SelectorOptions = {
		        0x7f0100af
		    };
		    public static final int SelectorOptions_selectorColor = 0;
		  }
		}
