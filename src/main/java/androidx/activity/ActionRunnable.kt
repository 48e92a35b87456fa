/*
 * A Runnable whose kind, fixed by the secondary constructor used, picks one of two deferred
 * actions on target. Kind 0 turns a caught IntentSender.SendIntentException into a cancelled
 * result for the request number held in index. Kind 1 pulls a RecyclerView list back down when its
 * last item ends above the list's visible bottom. The primary constructor is private, so kind,
 * target and arg always match the casts in run.
 */
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.recyclerview.widget.LinearLayoutManager
import appbinding.ViewBindings
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment

// kind selects which posted action this runnable performs on target.
public class ActionRunnable private constructor(
  val kind: Int,
  val target: Any,
  val index: Int,
  val arg: Any,
) : Runnable {

  public constructor(target: k_2.f, index: Int, arg: IntentSender.SendIntentException) :
      this(0, target, index, arg)

  public constructor(target: DevicesFragment, arg: LinearLayoutManager, index: Int) :
      this(1, target, index, arg)

  override fun run() {
    when (kind) {
      0 -> {
        val owner = target as k_2.f
        val e = arg as IntentSender.SendIntentException
        val fillInIntent = Intent()
            .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
        owner.a(
          index,
          Activity.RESULT_CANCELED,
          fillInIntent
        )
      }
      else -> {
        val owner = target as DevicesFragment
        val layoutManager = arg as LinearLayoutManager
        // Skips the whole adjustment once the fragment's view is gone.
        if (owner.view != null) {
          val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
          if (lastVisiblePosition == index - 1) {
            val view = layoutManager.findViewByPosition(lastVisiblePosition)
            if (view != null) {
              val rvHeight = (owner.binding!!
                  as ViewBindings).recyclerView.height - (owner.binding!!
                  as ViewBindings).recyclerView.paddingBottom
              val rvBottom = view.bottom
              // This is the gap between the list's usable bottom and the item's bottom. For
              // example, height 1000, bottom padding 100 and item bottom 700 give 200, so the list
              // scrolls by -200 to close the gap.
              val scrollDistance = rvHeight - rvBottom
              if (scrollDistance > 0) {
                (owner.binding!!
                    as ViewBindings).recyclerView.scrollBy(0, -scrollDistance)
              }
            }
          }
        }
      }
    }
  }
}
