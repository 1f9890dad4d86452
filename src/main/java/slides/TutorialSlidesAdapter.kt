/*
 * Binds each slide name to a page by looking the name up at run time, once as a string resource
 * and once as a drawable. The list therefore holds only names, and each page hides whatever the
 * build lacks.
 */
package slides

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TutorialPageBinding

/**
 * The tutorial pager's pages, one per screen name. A page shows the string and the drawable
 * that carry the screen's name, where the build has them.
 */
class TutorialSlidesAdapter(
    private val context: Context,
    private val slides: List<String>
) : RecyclerView.Adapter<TutorialSlidesAdapter.SlideHolder>() {

    class SlideHolder(val binding: TutorialPageBinding) : RecyclerView.ViewHolder(binding.rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SlideHolder(TutorialPageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = slides.size

    override fun onBindViewHolder(holder: SlideHolder, position: Int) {
        val name = slides[position]
        // getIdentifier returns 0 when no resource has that name. For example, a name that has a
        // drawable but no string gives a page with only an image.
        val textId = context.resources.getIdentifier(name, "string", context.packageName)
        val imageId = context.resources.getIdentifier(name, "drawable", context.packageName)
        with(holder.binding) {
            // Every visibility is set on each bind because holders are reused; otherwise a holder
            // that once showed an image would keep showing it.
            tutorialDemoWrapper.isVisible = false
            tutorialText.isVisible = textId != 0
            if (textId != 0) tutorialText.setText(textId)
            tutorialImage.isVisible = imageId != 0
            if (imageId != 0) tutorialImage.setImageResource(imageId)
        }
    }
}
