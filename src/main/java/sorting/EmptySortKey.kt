package sorting

/** An item type with no sort key: DescendingTimeComparator's default kind treats any two as equal. */
class EmptySortKey
