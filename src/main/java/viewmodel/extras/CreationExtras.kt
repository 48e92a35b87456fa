/*
 * Holds creation values keyed by typed Key objects in an insertion-ordered map. Equality, hashing
 * and toString all come from that map alone.
 */
package viewmodel.extras

import java.util.LinkedHashMap

public abstract class CreationExtras {
  @JvmField
  public val extras: LinkedHashMap<Key<*>, Any?> = LinkedHashMap()

  public abstract operator fun <T : Any?> `get`(key: Key<T>): T?

  public final override fun equals(other: Any?): Boolean {
    return other is CreationExtras && extras == other.extras
  }

  public final override fun hashCode(): Int {
    return extras.hashCode()
  }

  public final override fun toString(): String {
    return "CreationExtras(extras=$extras)"
  }

  public interface Key<T>

  /**
   * Returns null for every key, whatever its map holds.
   */
  public object Empty : CreationExtras() {
    public override fun <T : Any?> `get`(key: CreationExtras.Key<T>): T? {
      return null
    }
  }
}
