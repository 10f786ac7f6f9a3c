package com.dordatec.components.view.tilelayout;

public final class R {
    public static final class attr {
        public static final int state_baked=0x7f03003b;
        public static final int state_fried=0x7f03003c;
    }

    
    public static final class color {
        public static final int primary_text_default_material_dark=0x7f050040;
        public static final int ripple_material_light=0x7f05004a;
        public static final int secondary_text_default_material_dark=0x7f050051;
        public static final int secondary_text_default_material_light=0x7f050052;
    }

    
    public static final class drawable {
        public static final int ic_launcher=0x7f070210;
    }

    
    public static final class id {
        public static final int normal=0x7f080169;
        public static final int title=0x7f0802bb;
        public static final int icon=0x7f080118;
        public static final int end=0x7f0800f0;
        public static final int bottom=0x7f08004a;
        public static final int top=0x7f0802be;
        public static final int middle=0x7f080154;
        public static final int none=0x7f080168;
    }

    
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f040000;
    }

    
    public static final class string {
        public static final int app_name=0x7f0e001f;
    }

    
   
   public static final class styleable {
        public static final int[] food={
    		0x7f03003b
            , 0x7f03003c
            };
        public static final int food_state_baked=0;
        
        public static final int food_state_fried=1;
    };

    public static final class layout {
        public static final int default_empty_tile_view=0x7f0a00ec;
        public static final int default_tile_selection_frame=0x7f0a00ed;
    }
}
