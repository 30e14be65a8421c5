/*
 * Groups two distinct player-related int codes under the nested PlayerMag class.
 */
package com.dorvitra.yuewangmusic.constant;

public interface AppConstant {

    class PlayerMag {
        public final static int PLAY_MAG=0x01;
        public final static int PAUSE=0x02;
    }
}
