package com.bralelor.osnlibrary;

public final class R
{

}
