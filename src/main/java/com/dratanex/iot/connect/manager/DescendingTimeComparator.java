/*
 * Orders records by time for sorting. The kind chosen at construction picks the record type and
 * its time getter. Each comparison passes the second argument's time before the first's, which
 * reverses the usual order.
 */
package com.dratanex.iot.connect.manager;

import com.dratanex.care.domain.model.ExceptionHistoryItem;
import com.dratanex.care.domain.model.ExceptionRecord;
import com.dratanex.iot.connect.ui.user.UiHelpers;

import sorting.EmptySortKey;

import java.util.Comparator;

public final class DescendingTimeComparator implements Comparator {
  public final int kind;

  public DescendingTimeComparator(int kind) {
    this.kind = kind;
  }

  @Override
  public final int compare(Object first, Object second) {
    switch (kind) {
      case 0:
        // Both arguments must be ExceptionHistoryItem for kind 0; any other type fails the cast
        // with ClassCastException.
        return UiHelpers.compareNullable(
            ((ExceptionHistoryItem) second).getTimestamp(),
            ((ExceptionHistoryItem) first).getTimestamp());
      case 1:
        return UiHelpers.compareNullable(
            ((ExceptionRecord) second).getTime(),
            ((ExceptionRecord) first).getTime());
      // Any kind other than 0 or 1 casts both arguments to EmptySortKey, which throws for other
      // types and for null. It then compares zero with zero, so every such pair ranks equal.
      default:
        {
          ((EmptySortKey) first).getClass();
          Integer zero = Integer.valueOf(0);
          ((EmptySortKey) second).getClass();
          return UiHelpers.compareNullable(zero, zero);
        }
    }
  }
}
