/*
 * Packs one of three composable calls into a Function2 of a Composer and an Integer, with kind
 * selecting the call. Kind 0 calls MineScreen.MineDialog, kind 1 calls ComposeHostLayout.Content,
 * and any other value calls StatusBadge.BadgeContent. Every path ORs bit 0 into the stored flags
 * before updateChangedFlags and ignores the Integer's value.
 */
package com.dratanex.iot.connect.ui.screen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.h;

import kotlin.jvm.functions.Function0;

import composehost.ComposeHostLayout;

import composeutils.ComposeUtils;

import app.contextmenu.ContextMenuColors;
import app.contextmenu.StatusBadge;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MineScreenWrapperLambda implements Function2 {

    public final int kind;

    public final Object owner;

    public final Object content;

    public final kotlin.Function block;

    public final int flags;

    /**
     * The three untyped fields hold different types for each kind; mismatched objects make invoke
     * throw ClassCastException at the first cast.
     */
    public MineScreenWrapperLambda(Object obj, Object obj2, kotlin.Function function, int i, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.content = obj2;
        this.block = function;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            // Kind 0 expects a MineScreen owner and two Function0 values.
            case 0:
                MineScreen mineScreen = (MineScreen) this.owner;
                Function0 noArgFunction = (Function0) this.content;
                Function0 noArgFunction2 = (Function0) this.block;
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // For example, flags 8 become 9 before conversion.
                mineScreen.MineDialog(noArgFunction, noArgFunction2, composer, ComposeUtils.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            // Kind 1 passes content on uncast, as a plain Object, and expects block to be a
            // ComposableLambdaImpl.
            case 1:
                ComposeHostLayout composeHostLayout = (ComposeHostLayout) this.owner;
                ComposableLambdaImpl composableLambdaImpl = (ComposableLambdaImpl) this.block;
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                composeHostLayout.Content(this.content, composableLambdaImpl, composer2, ComposeUtils.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            // Every kind besides 0 and 1 expects owner to be a ContextMenuColors, content an h and
            // block a ComposableLambdaImpl.
            default:
                ContextMenuColors contextMenuColors = (ContextMenuColors) this.owner;
                h hVar = (h) this.content;
                ComposableLambdaImpl composableLambdaImpl2 = (ComposableLambdaImpl) this.block;
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                StatusBadge.BadgeContent(contextMenuColors, hVar, composableLambdaImpl2, composer3, ComposeUtils.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
