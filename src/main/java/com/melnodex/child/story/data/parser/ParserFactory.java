/*
 * Gives callers the CommonBean item parser without naming its class; each call makes a new one.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;

/**
 * The item parser for the CommonBean lists of bb.php.
 */
public class ParserFactory {

    public static ItemParser<CommonBean> create() {
        return new ListItemParser<CommonBean>();
    }
}
