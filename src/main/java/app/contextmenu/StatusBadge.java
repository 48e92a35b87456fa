/*
 * Draws a context-menu surface and its rows as Compose UI. Badge fills in a missing modifier or
 * colors, using the shared defaults for colors, and hands off to BadgeContent. BadgeContent builds
 * a padded, background-filled column node and runs the caller's content inside it. LabeledChip
 * emits one row node holding an optional icon box and a label, picking enabled or disabled colors
 * from ContextMenuColors. Each method packs per-parameter change bits into $changed1 so the
 * runtime can skip an unchanged call, opens and closes its own node group on the composer, and
 * registers a restart lambda so that call can rerun later.
 */
package app.contextmenu;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.i1_2;
import androidx.compose.foundation.layout.IntrinsicKt;
import androidx.compose.foundation.layout.IntrinsicSize;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.f_2$j;
import androidx.compose.foundation.layout.k1_2;
import androidx.compose.foundation.layout.o_2;
import androidx.compose.foundation.layout.p0_2;
import androidx.compose.foundation.layout.q_2;
import androidx.compose.foundation.layout.s_2;
import androidx.compose.foundation.lazy.layout.e0_2;
import androidx.compose.foundation.y_2;
import androidx.compose.runtime.d0_2;
import androidx.compose.runtime.d2_2;
import androidx.compose.runtime.i_2;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.w1_2;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.draw.r_2;
import androidx.compose.ui.graphics.k0_2;
import androidx.compose.ui.graphics.u0_2;
import androidx.compose.ui.graphics.z_2;
import androidx.compose.ui.h;
import androidx.compose.ui.layout.n0_2;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.l0_2;
import androidx.compose.ui.window.AndroidPopup_androidKt;
import androidx.compose.ui.window.SecureFlagPolicy;

import checks.Preconditions;
import composeutil.ComposeUtils;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;
import shape.RoundedShape;
import shape.RoundedShapes;
import app.unit.FloatValueHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StatusBadge {

  /**
   * Shared fallback colors that Badge uses when bit 2 of $default says no colors were passed;
   * built once in the static block below.
   */
  public static final ContextMenuColors defaults;

  static {
    SecureFlagPolicy firstPolicy = SecureFlagPolicy.Inherit;
    d0_2 popupLocal = AndroidPopup_androidKt.a;
    SecureFlagPolicy secondPolicy = SecureFlagPolicy.Inherit;
    SecureFlagPolicy thirdPolicy = SecureFlagPolicy.Inherit;
    long baseColor;
    // Disabled colors are the base color at 38% alpha
    defaults = new ContextMenuColors(z_2.c, baseColor = z_2.b, baseColor, z_2.b(0.38F, baseColor), z_2.b(0.38F, baseColor));
  }

  /**
   * $default bit 1 means modifier was omitted and bit 2 means colors was omitted; an omitted
   * parameter gets both bits of its change slot set (6 or 48), so it is never compared.
   */
  public static final void Badge(
      h modifier,
      ContextMenuColors colors,
      Function1<? super ContextMenuSlotHost, Unit> content,
      i_2 $composer,
      int $changed,
      int $default
  ) {
    int $changed1 = $changed;
    i_2 $composer2 = $composer.h(-625529233);
    if (($default & 1) != 0) {
      $changed1 = $changed1 | 6;
    } else {
      $changed1 = $changed1 | ($composer2.S(modifier) ? 4 : 2);
    }
    
    h modifier2 = modifier;
    ContextMenuColors colors2 = colors;
    
    if (($default & 2) != 0) {
      $changed1 = $changed1 | 48;
    } else {
      $changed1 = $changed1 | ($composer2.S(colors) ? 32 : 16);
    }
    
    Function1<? super ContextMenuSlotHost, Unit> content2 = content;
    
    // content has no default bit, so its slot is always computed: 256 when the composer reports a
    // change, otherwise 128.
    $changed1 = $changed1 | ($composer2.D(content) ? 256 : 128);
    
    // Mask 147 covers the force bit plus the low bit of each slot; the result equals 146 only when
    // all three slots read unchanged (2, 16, 128) and force is clear, which lets r skip the body.
    // Example: a changed colors slot (32) masks to 0, giving 130, so the body runs.
    if ($composer2.r($changed1 & 1, ($changed1 & 147) != 146)) {
      if (($default & 1) != 0) {
        modifier2 = h.a_2.a;
      } else {
        modifier2 = modifier;
      }
      
      if (($default & 2) != 0) {
        colors2 = defaults;
      }
      
      // BadgeContent takes colors first and modifier second, so the slots are swapped. The << 3 &
      // 112 step moves the modifier slot (mask 14) into slot 1, and the >> 3 & 14 step moves
      // colors (mask 112) into slot 0. The 384 marks the content slot as settled, so BadgeContent
      // does not recompute it. Example: modifier 4 and colors 32 give 32 | 4 | 384 = 420.
      BadgeContent(
          colors2,
          modifier2,
          androidx.compose.runtime.internal.g_2.b(-250345048, new ContextMenuContentLambda(content2, colors2), $composer2),
          $composer2,
          (($changed1 << 3) & 112) | (($changed1 >> 3) & 14 | 384)
      );
    } else {
      // On the skip path J skips the group, leaving the nodes emitted earlier untouched.
      $composer2.J();
    }
    
    // When a restart scope exists, its d field receives a lambda holding this call's arguments, so
    // the runtime can rerun Badge on its own later.
    d2_2 scope = $composer2.l();
    if (scope != null) {
      scope.d = new e0_2(modifier2, colors2, content2, $changed, $default);
    }
  }
  
  /**
   * Unlike Badge there is no $default here; a slot is recomputed only when the caller left it
   * zero.
   */
  public static final void BadgeContent(
      ContextMenuColors colors,
      h modifier,
      ComposableLambdaImpl content,
      i_2 $composer,
      int $changed
  ) {
    h modifier2 = modifier;
    int $changed1 = $changed;
    i_2 $composer1 = $composer.h(-527864079);
    if (($changed & 6) == 0) {
      $changed1 |= $composer1.S(colors) ? 4 : 2;
    }
    if (($changed & 48) == 0) {
      $changed1 |= $composer1.S(modifier) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      $changed1 |= $composer1.D(content) ? 256 : 128;
    }
    if ($composer1.r($changed1 & 1, ($changed1 & 147) != 146)) {
      float elevation = ContextMenuTokens.menuElevation;
      RoundedShape shape = RoundedShapes.create(ContextMenuTokens.menuCornerRadius);
      float noElevation = 0;
      boolean clip;
      // clip follows elevation: it is true only for an elevation above zero.
      if (FloatValueHolder.compare(elevation, noElevation) > 0) {
        clip = true;
      } else {
        clip = false;
      }
      long shadowColor = k0_2.a;
      // The shadow layer is only added when there is an elevation or clipping
      h backgroundOnly = FloatValueHolder.compare(elevation, noElevation) <= 0 && !clip
          ? modifier2
          : modifier.U0(new r_2(shape, clip, shadowColor, shadowColor));
      
      // Modifiers wrap in this order: the shadow layer (if any), the fill in
      // colors.backgroundColor, IntrinsicSize.Max sizing, vertical padding of menuVerticalPadding,
      // and i1_2.d outermost.
      h backgroundModifier = i1_2.d(
          androidx.compose.foundation.layout.u0_2.k(
              IntrinsicKt.d(
                  BackgroundKt.b(
                      backgroundOnly,
                      colors.backgroundColor,
                      u0_2.a
                  ),
                  IntrinsicSize.Max
              ),
              0.0f,
              ContextMenuTokens.menuVerticalPadding,
              1
          ),
          i1_2.c($composer1),
          true
      );
      // Moves the content slot (mask 896) up three bits into mask 7168; it is shifted back down
      // before content runs. Example: a changed content slot (256) becomes 2048.
      int $dirty = $changed1 << 3 & 7168;
      q_2 columnPolicy = o_2.a(
          androidx.compose.foundation.layout.f_2.c,
          androidx.compose.ui.b_2.a_2.m,
          $composer1,
          0
      );
      int compositeKeyHash = Long.hashCode($composer1.n());
      w1_2 localMap = $composer1.p();
      h materialized = ComposedModifierKt.c($composer1, backgroundModifier);
      Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.b;
      // Without an applier no node can be inserted; invalidApplier reports this, and the throw
      // null only ends the branch.
      if ($composer1.k() == null) {
        ComposeUtils.invalidApplier();
        throw null;
      }
      // H starts the node group that v closes after content runs; every setter below must happen
      // between them.
      $composer1.H();
      
      // f is true while new nodes are being inserted, so the factory builds one; otherwise q
      // reuses the existing node.
      if ($composer1.f()) {
        $composer1.s(nodeFactory);
      } else {
        $composer1.q();
      }
      
      // Each set pushes one value into the node through the given ComposeUiNode setter, and the
      // materialized modifier is set last.
      ComposeUtils.set($composer1, columnPolicy, ComposeUiNode.Companion.f);
      ComposeUtils.set($composer1, localMap, ComposeUiNode.Companion.e);
      ComposeUtils.setKeyHash($composer1, compositeKeyHash, ComposeUiNode.Companion.g);
      ComposeUtils.applyToNode($composer1, ComposeUiNode.Companion.h);
      ComposeUtils.set($composer1, materialized, ComposeUiNode.Companion.d);
      
      // Moves the content slot down into slot 1 (mask 112) for the lambda's own parameter and sets
      // 6 in slot 0 for the s_2.a receiver. Continuing the example, 2048 >> 6 gives 32, so the
      // lambda receives 38.
      Integer contentChanged = $dirty >> 6 & 112 | 6;
      content.invoke(
          s_2.a,
          $composer1,
          contentChanged
      );
      
      $composer1.v();
    } else {
      $composer1.J();
    }
    
    // The restart lambda receives the original arguments, so a rerun recomputes their slots from
    // $changed again.
    d2_2 scope = $composer1.l();
    if (scope != null) {
      scope.d = new com.dratanex.iot.connect.ui.screen.MineScreenWrapperLambda(
          colors,
          modifier,
          content,
          $changed,
          2
      );
    }
  }

  /**
   * Six parameter slots sit at 2/4, 16/32, 128/256, 1024/2048, 8192/16384 and 65536/131072, in
   * parameter order from label to onClick.
   */
  public static final void LabeledChip(
      final String label,
      boolean enabled,
      final ContextMenuColors colors,
      h modifier,
      Function3 icon,
      Function0 onClick,
      i_2 $composer,
      int $changed
  ) {
    int $changed1 = $changed;
    i_2 $composer1 = $composer.h(-2001167027);
    
    if (($changed & 6) == 0) {
      $changed1 |= $composer1.S(label) ? 4 : 2;
    }
    if (($changed & 48) == 0) {
      $changed1 |= $composer1.b(enabled) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      $changed1 |= $composer1.S(colors) ? 256 : 128;
    }
    if (($changed & 3072) == 0) {
      $changed1 |= $composer1.S(modifier) ? 2048 : 1024;
    }
    if (($changed & 24576) == 0) {
      $changed1 |= $composer1.D(icon) ? 16384 : 8192;
    }
    if (($changed & 196608) == 0) {
      $changed1 |= $composer1.D(onClick) ? 131072 : 65536;
    }

    // 74899 is the force bit plus the low bit of each of the six slots; equality with 74898 means
    // every slot read unchanged.
    if ($composer1.r($changed1 & 1, ($changed1 & 74899) != 74898)) {
      String label2 = label;
      boolean enabled2 = enabled;
      ContextMenuColors colors2 = colors;
      h modifier2 = modifier;
      Function3 icon2 = icon;
      Function0 onClick2 = onClick;
      androidx.compose.ui.d_2.b_2 centerVertically = ContextMenuTokens.itemVerticalAlignment;
      f_2$j start = androidx.compose.foundation.layout.f_2.a;
      float itemSpacing = ContextMenuTokens.itemSpacing;
      androidx.compose.foundation.layout.f_2.i_2 arrangement = androidx.compose.foundation.layout.f_2.g(itemSpacing);
      
      // The click action is remembered until enabled or onClick changes
      int inputsChanged = (($changed1 & 112) == 32 ? 1 : 0) | (($changed1 & 458752) == 131072 ? 1 : 0);
      // The masks test whether the enabled slot reads 32 or the onClick slot reads 131072. Either
      // one, or an empty slot (i_2.a_2.a), builds a new ConditionalAction, which t stores.
      // Example: toggling only enabled puts 32 in its slot, so the action is rebuilt.
      Object obj = $composer1.B();
      if (inputsChanged != 0 || obj == i_2.a_2.a) {
        obj = new ConditionalAction(enabled2, onClick2);
        $composer1.t(obj);
      }
      
      // y_2.b receives the enabled flag, the label and the remembered action, and SizeKt.a is
      // appended after it.
      h modifier3 = y_2.b(modifier2, enabled2, label2, (Function0) obj, 12).U0(SizeKt.a);
      float minButtonWidth = ContextMenuTokens.itemMinWidth;
      float maxButtonWidth = ContextMenuTokens.itemMaxWidth;
      float minButtonHeight = ContextMenuTokens.itemHeight;
      // itemHeight fills both the second and fourth bounds of SizeKt.n, with itemMinWidth and
      // itemMaxWidth between them; horizontal padding of itemSpacing then surrounds the bounded
      // box.
      h clickModifier = androidx.compose.foundation.layout.u0_2.k(
          SizeKt.n(modifier3, minButtonWidth, minButtonHeight, maxButtonWidth, minButtonHeight),
          itemSpacing,
          0.0f,
          2
      );
      // The row measure policy spaces children by itemSpacing and aligns them by
      // itemVerticalAlignment.
      k1_2 measurePolicy = androidx.compose.foundation.layout.i1_2.a(arrangement, centerVertically, $composer1, 54);
      int compositeKeyHash = Long.hashCode($composer1.n());
      w1_2 localMap = $composer1.p();
      h materialized = ComposedModifierKt.c($composer1, clickModifier);
      Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.b;
      if ($composer1.k() == null) {
        ComposeUtils.invalidApplier();
        throw null;
      }
      $composer1.H();
      
      if ($composer1.f()) {
        $composer1.s(nodeFactory);
      } else {
        $composer1.q();
      }
      
      // The setter functions are kept in locals because the nested icon node below reuses them.
      Function2<ComposeUiNode, n0_2, Unit> setMeasurePolicy = ComposeUiNode.Companion.f;
      ComposeUtils.set($composer1, measurePolicy, setMeasurePolicy);
      Function2<ComposeUiNode, androidx.compose.runtime.r_2, Unit> setLocals = ComposeUiNode.Companion.e;
      ComposeUtils.set($composer1, localMap, setLocals);
      Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.g;
      ComposeUtils.setKeyHash($composer1, compositeKeyHash, setKeyHash);
      Function1<ComposeUiNode, Unit> nodeHook = ComposeUiNode.Companion.h;
      ComposeUtils.applyToNode($composer1, nodeHook);
      Function2<ComposeUiNode, h, Unit> setModifier = ComposeUiNode.Companion.d;
      ComposeUtils.set($composer1, materialized, setModifier);
      
      // T opens a group under one of two keys, so adding or removing the icon swaps groups instead
      // of reusing the other branch's slots; N below closes whichever group was opened.
      if (icon2 == null) {
        $composer1.T(-1597947094);
      } else {
        $composer1.T(-1597947093);
        float iconSize = ContextMenuTokens.iconSize;
        // The icon box takes iconSize for its size bounds, and i_2.d supplies its measure policy
        // with iconAlignment.
        h iconModifier = SizeKt.j(
            h.a_2.a,
            iconSize,
            0.0f,
            iconSize,
            iconSize,
            2
        );
        androidx.compose.ui.b_2 iconAlignment = androidx.compose.ui.b_2.a_2.a;
        n0_2 iconMeasure = androidx.compose.foundation.layout.i_2.d(
            iconAlignment,
            false
        );
        int iconKeyHash = Long.hashCode($composer1.n());
        w1_2 iconLocalMap = $composer1.p();
        h iconMaterialized = ComposedModifierKt.c($composer1, iconModifier);
        if ($composer1.k() == null) {
          ComposeUtils.invalidApplier();
          throw null;
        }
        $composer1.H();
        
        if ($composer1.f()) {
          $composer1.s(nodeFactory);
        } else {
          $composer1.q();
        }
        
        ComposeUtils.set($composer1, iconMeasure, setMeasurePolicy);
        ComposeUtils.set($composer1, iconLocalMap, setLocals);
        ComposeUtils.setKeyHash($composer1, iconKeyHash, setKeyHash);
        ComposeUtils.applyToNode($composer1, nodeHook);
        ComposeUtils.set($composer1, iconMaterialized, setModifier);
        
        // The icon lambda receives its tint wrapped in z_2: iconColor when enabled,
        // disabledIconColor otherwise.
        icon2.invoke(
            new z_2(enabled2 ? colors2.iconColor : colors2.disabledIconColor),
            $composer1,
            0
        );
        
        $composer1.v();
      }
      
      $composer1.N();
      // The label color follows enabled the same way, choosing textColor or disabledTextColor.
      long labelColor = enabled2 ? colors2.textColor : colors2.disabledTextColor;
      long labelFontSize = ContextMenuTokens.labelFontSize;
      androidx.compose.ui.text.font.q_2 labelFontWeight = ContextMenuTokens.labelFontWeight;
      long labelLineHeight = ContextMenuTokens.labelLineHeight;
      long labelLetterSpacing = ContextMenuTokens.labelLetterSpacing;
      l0_2 labelStyle = new l0_2(
          labelColor,
          labelFontSize,
          labelFontWeight,
          labelLetterSpacing, ContextMenuTokens.labelTextAlign, labelLineHeight, 16613240);
      
      // val is the label's weight; it is fixed at 1, so the check below never throws.
      float val = 1.0f;
      if (!(val > 0.0)) {
        Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
      }
      
      // The label gets weight 1 through p0_2 with fill true, and ($changed1 & 14) passes the
      // label's slot through as the text call's first slot.
      androidx.compose.foundation.text.z_2.c(
          label2,
          new p0_2(val, true),
          labelStyle,
          null,
          0,
          false,
          1,
          0,
          $composer1,
          ($changed1 & 14) | 1572864,
          952
      );
      $composer1.v();
    } else {
      $composer1.J();
    }
    
    // The restart lambda captures the original arguments and $changed.
    d2_2 scope = $composer1.l();
    if (scope != null) {
      scope.d = new ContextMenuItemWrapper(label, enabled, colors, modifier, icon, onClick, $changed);
    }
  }
}
