/*
 * Builds and drives an alert-template editing screen. initViews reads the template fields from the
 * argument Bundle, then inflates and styles the layout and fills the name and description fields.
 * It then creates a TemplateController over the graph area and only then attaches the root view to
 * the container. saveTemplate later reads the controller's condition state, the edited text and
 * the default switch, and encodes them as a ComplexAlertCondition. It then sends one request,
 * chosen by edit mode, template privacy and how the default flag changed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.bridge.Alert;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertHelper;
import com.veldefen.ui.views.HoloEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class AlertTemplateEditor {
	public View rootView;
	public LayoutInflater inflater;
	public ViewGroup container;
	public HoloEditText nameEdit;
	public HoloEditText descriptionEdit;
	public Activity activity;
	public int templateId;
	public boolean publicTemplate;
	public boolean privateTemplate;
	public String chartType;
	public boolean defaultTemplate;
	public TemplateController controller;
	public Switch defaultSwitch;
	public boolean editMode;
	public Bundle arguments;

	/**
	 * activity, container and arguments must be assigned before initViews, because initViews reads
	 * all three.
	 */
	public AlertTemplateEditor(Activity a, ViewGroup container, Bundle args) {
		this.activity = a;
		this.container = container;
		this.arguments = args;
		initViews();
	}

	/**
	 * Applied to non-private templates. Besides disabling the fields, it drops their key listeners
	 * so no typed input reaches them.
	 */
	public final void lockTextFields() {
		nameEdit.setFocusable(false);
		nameEdit.setEnabled(false);
		nameEdit.setCursorVisible(false);
		nameEdit.setKeyListener(null);

		descriptionEdit.setFocusable(false);
		descriptionEdit.setEnabled(false);
		descriptionEdit.setCursorVisible(false);
		descriptionEdit.setKeyListener(null);
	}

	public TemplateController getController() {
		return this.controller;
	}

	public final String getDescriptionText() {
		return descriptionEdit.getText().toString();
	}

	public final String getNameText() {
		return nameEdit.getText().toString();
	}

	public void refreshTemplate() {
		this.controller.refreshView();
	}

	public final void initViews() {
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ResourceIds4.alertTemplateLayout, container, false);

		String templateName = arguments.getString("templateName");
		defaultTemplate = arguments.getBoolean("isDefault", false);
		String templateDescription = arguments.getString("templateDescription");
		chartType = arguments.getString("templateChartType");
		templateId = arguments.getInt("templateId");

		editMode = arguments.getBoolean("isEdit", false);
		// A missing privacy flag counts as private, and publicTemplate is always its opposite.
		privateTemplate = arguments.getBoolean("templateIsPrivate", true);
		publicTemplate = !privateTemplate;

		TextView nameLabel = rootView.findViewById(ViewIds.templateNameLabel);
		ViewStyles.applyDefaultTheme(nameLabel);
		nameLabel.setTextColor(AppNavigation.getAppState().getTextColor());

		TextView defaultLabel = rootView.findViewById(ViewIds.templateDefaultLabel);
		ViewStyles.applyDefaultTheme(defaultLabel);
		defaultLabel.setTextColor(AppNavigation.getAppState().getTextColor());

		TextView typeLabel = rootView.findViewById(ViewIds.templateTypeLabel);
		ViewStyles.applyDefaultTheme(typeLabel);
		typeLabel.setTextColor(AppNavigation.getAppState().getTextColor());

		nameEdit = rootView.findViewById(ViewIds.templateNameEdit);
		descriptionEdit = rootView.findViewById(ViewIds.templateDescriptionEdit);

		if (templateName != null) {
			nameEdit.setText(templateName);
		} else {
			// When no name is passed, the field is filled from a string resource formatted with
			// the current local date and time.
			nameEdit.setText(AbstractBaseApplication.resources.getString(StringRes.timestampFormat, new SimpleDateFormat("yyyyMMdd_HH:mm:ss").format(new Date())));
		}
		// The description field shows the chart type argument. templateDescription is used only
		// below, to load the controller's template.
		if (chartType != null) {
			descriptionEdit.setText(chartType);
		}
		if (!privateTemplate) {
			lockTextFields();
		}

		defaultSwitch = rootView.findViewById(ViewIds.templateDefaultSwitch);
		defaultSwitch.setFocusable(true);
		defaultSwitch.setClickable(true);
		defaultSwitch.setChecked(defaultTemplate);

		RelativeLayout graphContainer = rootView.findViewById(ViewIds.templateGraphContainer);
		this.controller = new TemplateController(this.activity, graphContainer, publicTemplate);

		// A stored template is loaded only when both the name and the description arrived. The
		// name fills both text slots of the info object, and the description string becomes the
		// details data. Otherwise the controller starts from its defaults.
		if (templateName != null && templateDescription != null) {
			AlertTemplateInformation info = new AlertTemplateInformation(templateId, templateName, templateName, "");
			AlertTemplateDetails details = new AlertTemplateDetails(0, templateDescription, 10, null);
			controller.loadTemplate(details, info);
		} else {
			controller.applyDefaults(null);
		}

		// Attached last, after every field and the controller are set up.
		container.addView(rootView);
	}

	public final boolean isDefaultChecked() {
		return defaultSwitch.isChecked();
	}

	public void updateTemplate(int id, AlertTemplateDetails details, AlertTemplateInformation info) {
		controller.updateTemplate(details, info);
	}

	public void saveTemplate() {
		// The activity must be a BaseActivity whose application is an AbstractBaseApplication, or
		// these casts throw ClassCastException.
		AbstractBaseApplication ba = (AbstractBaseApplication) ((BaseActivity) activity).getApplication();
		BaseTradingSession session = ba.getCurrentSession();
		UserAccount acc = session.getSettings();
		Vector instances = new Vector();
		ConditionState csb = controller.getConditionState();
		for (Iterator iterator = csb.getConditionItems().iterator(); iterator.hasNext();) {
			IndicatorDefinition pn = (IndicatorDefinition) iterator.next();
			// Each condition item is stamped with the default symbol in place, so the controller's
			// own items change too.
			pn.setInstrument(StudyUtils.defaultSymbol());
			instances.add(pn);
		}

		long ts = csb.getTimescale();

		ComplexAlertCondition acl = new ComplexAlertCondition(instances, AlertHelper.splitToList(csb.getConditionText()), new LabeledValue(), ts);
		acl.setTemplateName(getNameText());

		String data = acl.encodeForTemplate();

		AlertTemplateInformation info = new AlertTemplateInformation(0, getNameText(), getDescriptionText(), "");
		AlertTemplateDetails details = new AlertTemplateDetails(0, data, 10, null);

		ClientInfo ci = new ClientInfo(info, details);

		String username = acc.getTradingAccountKey();
		// Editing a private template that was default, with the switch now off, sends the update
		// request and then an AccountRequest with -1. Editing a public template with the switch
		// turned from off to on sends only an AccountRequest with templateId. A new template sends
		// one UserAlertRequest carrying the switch state.
		if (editMode) {
			if (privateTemplate) {
				info.setTemplateId(templateId);
				ci.setDefaultTemplate(isDefaultChecked());
				Alert.sendRequest(new AlertsLoginRequest(username, templateId, ci), session.getClientFactory());
			} else {
				// flag was 0, now it's 1
				if (!defaultTemplate && isDefaultChecked()) {
					Alert.sendRequest(new AccountRequest(username, templateId), session.getClientFactory());
				}
			}
			// flag was 1, now it's 0
			if (defaultTemplate && !isDefaultChecked()) {
				Alert.sendRequest(new AccountRequest(username, -1), session.getClientFactory());
			}
		} else {
			ci.setDefaultTemplate(isDefaultChecked());
			Alert.sendRequest(new UserAlertRequest(username, ci), session.getClientFactory());
		}

		// Analytics are reported after whichever request was sent, for new and edited templates
		// alike.
		AlertConditionHelper.reportConditionAnalytics(acl.getConditions(), acl.getTimeScale());
	}

	public void resetChart() {
		this.controller.dispose();
	}

}
