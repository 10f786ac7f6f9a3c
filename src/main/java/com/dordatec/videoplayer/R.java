package com.dordatec.videoplayer;

public final class R {
}
