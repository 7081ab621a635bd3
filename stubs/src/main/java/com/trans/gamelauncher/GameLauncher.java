// Stand-in for another vendor's launcher of native games (started with packageName, gameName,
// controllerUrl, seldanixVersion).
// Like the Cocos2d-x host's stand-in, it shows the extras it was started with.
package com.trans.gamelauncher;

import cn.seldanix.cocos2dxgame.Cocos2dxGameActivity;

public class GameLauncher extends Cocos2dxGameActivity {
}
