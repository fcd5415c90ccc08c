package ralneRia.layout;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.engine.lk_view.GroupElement;

import ralneRia.element.EngineHost;
import ralneRia.core.Function;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.command.TriggerAction;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds element views from layout XML by dispatching each start tag to a handler registered under
 * its lower-cased name.
 */
public class LayoutParser {
	protected final ArrayList<EngineHost> animatedViews;
	
	protected ThemeEngine context;

	protected GroupElement rootView;
	protected EngineView engineView;
	
	private HashMap<String, Function<XmlPullParser, Void>> tagHandlers;
	
	public LayoutParser(ThemeEngine c)
	{
		context = c;
		engineView = c.rootView;
		animatedViews = new ArrayList<EngineHost>();
		
		// Keys are stored lower-cased, and parseUntilTag lower-cases each tag name before lookup,
		// so tag matching ignores case.
		tagHandlers = new HashMap<String, Function<XmlPullParser, Void>>();
		
		// Standard Tags - Images
		tagHandlers.put("Image".toLowerCase(), new ImageTagAdapter(this));
		tagHandlers.put("SourceImage".toLowerCase(), new SourceImageTagAdapter(this));
		// Text
		tagHandlers.put("Text".toLowerCase(), new TextTagAdapter(this));
		// Time
		tagHandlers.put("Time".toLowerCase(), new TimeTagAdapter(this));
		// DateTime
		tagHandlers.put("DateTime".toLowerCase(), new DateTimeTagAdapter(this));
		// ImageNumber
		tagHandlers.put("ImageNumber".toLowerCase(), new ImageNumberTagAdapter(this));
		// Group
		tagHandlers.put("Group".toLowerCase(), new GroupTagAdapter(this));
		// Trigger
		tagHandlers.put("Trigger".toLowerCase(), new TriggerTagAdapter(this));
		// StereoView
		tagHandlers.put("StereoView".toLowerCase(), new StereoViewTagAdapter(this));
	}
	
	private TriggerAction trigger;
	/**
	 * Keeps the trigger only if parseTrigger succeeds; a later Trigger tag replaces an earlier
	 * one.
	 */
	static void readTrigger(final LayoutParser layoutParser,
			XmlPullParser parser) {
		layoutParser.trigger = new TriggerAction(layoutParser.context);
		if(!layoutParser.trigger.parseTrigger(parser, "Trigger"))
			layoutParser.trigger = null;
	}
	
	private boolean active;
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Returns true at the first end tag named like tag, ignoring case. Returns false if the
	 * document ends first or anything is thrown. Start tags without a handler are skipped, but
	 * their child tags are still dispatched.
	 */
	public boolean parseUntilTag(XmlPullParser parser, String tag)
	{
		try {
			for(int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tagName = parser.getName();
					Function<XmlPullParser, Void> tagParser = tagHandlers.get((tagName != null) ? tagName.toLowerCase() : "");
					if(tagParser != null)
					{
						tagParser.apply(parser);
					}
				} else if(eventType == XmlPullParser.END_TAG)
				{
					String tagName = parser.getName();

					if(tag.equalsIgnoreCase(tagName))
						return true;
				}
			}
		} catch (Throwable e) {
			// Every Throwable is caught and reported with the tag, so callers see only false.
			e.printStackTrace();
			StatisticsUtils.sendParseFailedEvent(context.getTracker(), tag, e);
		}
		return false;
	}
	
	/**
	 * Animations are activated before the trigger fires, and active is set last.
	 */
	public void start()
	{
		for(EngineHost h : animatedViews)
		{
			h.setActive(1f);
			h.startAnimation();
		}
		
		if(trigger != null)
			trigger.trigger();
		
		active = true;
	}
	
	public void setRootView(GroupElement root)
	{
		rootView = root;
	}

	/**
	 * true stops animations and false pauses them; either way each view is deactivated.
	 */
	public void endAnimations(boolean stopAnimation) {
		for(EngineHost h : animatedViews)
		{
			if (stopAnimation) {
				h.stopAnimation();
			}
			else {
				h.pauseAnimation();
			}
			h.setActive(0f);
		}
		active = false;
	}
	
	public void updateVisibility(int vis)
	{
		int visibility;
		float visibilityObject;
		for(EngineHost h : animatedViews)
		{
			// Groups are skipped and receive no visibility call.
			if(h instanceof GroupElement)
				continue;
			
			visibility = vis;
			if(h instanceof ElementView)
			{
				ElementView v = (ElementView)h;
				if(v.getSelfVisibility() != null)
				{
					visibilityObject = v.getSelfVisibility().getValue();
					// The self-visibility value is truncated, then multiplied by vis. For example,
					// 0.7 becomes 0 and gives "false"; 2 with vis 1 gives 2 and "true".
					visibility = ((int) visibilityObject) * vis;
				}
			}
			h.onVisibilityTrigge(visibility == 0 ? "false" : "true");
		}
	}

}
