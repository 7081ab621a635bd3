// Stand-in for another vendor's game app (gametype "3", started with game_param).
// Like the Cocos2d-x host's stand-in, it shows the extras it was started with.
package com.ci123.nbg.baobeimaotv;

import cn.seldanix.cocos2dxgame.Cocos2dxGameActivity;

public class Baobeimaotv extends Cocos2dxGameActivity {
}
