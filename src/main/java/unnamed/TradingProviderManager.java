/*
 * Keeps the app's trading providers in one map from provider id to an installed entry, and
 * rebuilds that map in loadProviders. The rebuild merges a remote JSON listing, fetched or taken
 * from the account cache, with the caller's local descriptions. It makes sure each package is
 * unzipped under providersDir, by download or by asset copy, then installs it and creates its
 * trading API. Custom providers come from local_providers.xml. Installed ids and loaded names are
 * stored in preferences as "id=name" lines, and entries recorded there that still lack a loader
 * are reinstalled by a small pool of validator workers. Two comparators order providers and
 * options using the default provider's option order and default ids, and most methods that read or
 * change the map are synchronized on this manager.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Base64;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProvider.Source;
import com.veldefen.core.trading.TradingProvider.Status;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.ui.splash.SplashScreenActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class TradingProviderManager implements TradingLookup {

	/**
	 * Scratch directory for package archives before they are unzipped; each temp file is named
	 * "pck" plus the current time in milliseconds and is deleted after use.
	 */
	public final File tmpPackageDir;
	public final File tradingDir;
	public final File providersDir;
	public final AppEnvironment host;
	public final SharedPreferences prefs;
	/**
	 * Keyed by TradingProvider.getId() with InstalledTradingProvider values; loadProviders clears
	 * and refills it, and putEntry, markInstalled and installOrUpdate replace any entry with the
	 * same id.
	 */
	public final Map providerEntries;
	/**
	 * Built from the Base64 "f" field of the remote JSON and null when that field is absent; its
	 * subtype list drives option ordering in both comparators and option filtering in
	 * listProviders and markInstalled.
	 */
	public TradingProvider defaultProvider;
	/**
	 * Taken from the "dd" field; an option whose id equals this or defaultProviderLink sorts ahead
	 * of all others in optionComparator.
	 */
	public String defaultProviderId;
	public String defaultProviderLink;
	/**
	 * Remembered by prioritize when a non-demo hidden broker is picked at random; later calls move
	 * an equal option to the front instead of picking again.
	 */
	public TradingOption secondaryOption;
	/**
	 * Remembered by prioritize when the randomly picked hidden broker is a demo broker.
	 */
	public TradingOption primaryOption;


	/**
	 * Directories are created only when missing, and mkdir makes just the last level, so
	 * tradingDir is created before its two subdirectories.
	 */
	public TradingProviderManager(AppEnvironment hostEnv) {
		host = hostEnv;
		providerEntries = new HashMap();
		
		Context context = hostEnv.getContext();
		File appDir = AppStorage.getStorageDir(context);
		tradingDir = new File(appDir, "trading");
		if(tradingDir.exists() == false) {
			tradingDir.mkdir();
		}
		
		tmpPackageDir = new File(tradingDir, "tmpPck");
		if(tmpPackageDir.exists() == false) {
			tmpPackageDir.mkdir();
		}
		else if(tmpPackageDir.isFile() == true) {
			tmpPackageDir.delete();
			tmpPackageDir.mkdir();
		}
		
		providersDir = new File(tradingDir, "providers");
		if(providersDir.exists() == false) {
			providersDir.mkdir();
		}
		
		prefs = UserConfigStorage.getPreferences(context);
	}

	/**
	 * Returns null, not an empty list, when local_providers.xml is absent or is not a regular
	 * file; the stream is closed even if parsing throws.
	 */
	public static List loadLocalProviders(File tradingDir) throws IOException, SAXException {
		File cfgXml = new File(tradingDir, "local_providers.xml");
		List brokers;
		if(cfgXml.exists() && cfgXml.isFile()) {
			InputStream is = new FileInputStream(cfgXml);
			try {
				TradingBrokerParser parser = new TradingBrokerParser(null, null);
				brokers = parser.parse(is);
			}
			finally { is.close(); }
		}
		else {
			brokers = null;
		}
		return brokers;
	}

	/**
	 * Returns an empty list unless the "r" code is 0 or 9. Each "v" entry is kept only if a local
	 * provider with helpUrl "default" (any case), the same environment and a provider id equal to
	 * its cloudId exists. For example, cloudId "b1" in environment 2 with no such local match is
	 * dropped. All local providers not marked "default" are then appended after the remote ones. A
	 * non-numeric "tradingEnvironment" or "maximumAccounts" throws NumberFormatException.
	 */
	public static List parseRemoteProviders(JSONObject json, List localProviders) throws JSONException, SAXException {
		List result = new ArrayList();
		
		int r = json.getInt("r");
		if(r == 0 || r == 9) {
			int len = JsonHelper.getArrayLength(json, "v");
			for(int i = 0; i < len; i++) {
				JSONObject o = JsonHelper.getObjectAt(json, "v", i);
				String cloudId = o.getString("cloudId");
				String tradingEnvText = o.getString("tradingEnvironment");
				int tradingEnv = Integer.parseInt(tradingEnvText);
				
				TradingProvider localP = null;
				// The localP == null condition stops the scan at the first matching local
				// provider.
				for(int index = 0; index < localProviders.size() && localP == null; index++) {
					TradingProvider curr = (TradingProvider)localProviders.get(index);
					if("default".equalsIgnoreCase(curr.getHelpUrl()) == true && curr.getEnvironment() == tradingEnv && curr.getProviderId().equals(cloudId)) {
						localP = curr;
					}
				}
				
				if(localP != null) {
					String providerCode = o.getString("tradingProvider");
					String sortOrderText = o.getString("maximumAccounts");
					String providerName = o.getString("displayName");
					String managerCode = o.getString("dataProvider");
					String version = o.getString("email");
					String downloadUrl = o.getString("url");
					String packageName = o.optString("phone", null);
					String isAvailableText = o.getString("useSWSFeed");
					String description = o.optString("info", null);
					String providerProps = o.optString("tradingProperties", null);
					String shortName = o.optString("tradingAccountType", null);
					boolean topBroker = o.optBoolean("topBroker", false);
					TradingProvider remoteP;
					
					// Non-blank local values take precedence: the local display name replaces
					// "displayName", the local provider code replaces "dataProvider", and the
					// local provider name replaces "tradingProvider".
					if(StringUtils3.isBlank(localP.getDisplayName()) == false) {
						providerName = localP.getDisplayName();
					}
					if(StringUtils3.isBlank(localP.getProviderCode()) == false) {
						managerCode = localP.getProviderCode();
					}
					if(StringUtils3.isBlank(localP.getProviderName()) == false) {
						providerCode = localP.getProviderName();
					}
					String className = localP.getClassName();
					
					remoteP = new TradingProvider(Source.REMOTE, tradingEnv, cloudId, 
						providerCode, managerCode, className, providerName);
					
					// The "maximumAccounts" text becomes the sort order, and a local sort order
					// set further down overrides it.
					int sortOrder = Integer.parseInt(sortOrderText);
					remoteP.setSortOrder(Integer.valueOf(sortOrder));
					
					remoteP.setVersion(version);
					remoteP.setDownloadUrl(downloadUrl);
					remoteP.setPackageName(packageName);
					remoteP.setDescription(description);
					// Boolean.parseBoolean yields true only for "true" in any case, so any other
					// "useSWSFeed" text marks the provider unavailable.
					boolean available = Boolean.parseBoolean(isAvailableText);
					remoteP.setAvailable(Boolean.valueOf(available));
					remoteP.setHelpUrl(localP.getHelpUrl());
					remoteP.setLogoUrl(localP.getLogoUrl());
					remoteP.setShortName(shortName);
					remoteP.setHidden(topBroker);
					// A non-blank local getMinVersion() replaces the remote "tradingProperties"
					// text, and it is Base64-decoded the same way.
					if(StringUtils3.isBlank(localP.getMinVersion()) == false) {
						providerProps = localP.getMinVersion();
					}
					
					if(StringUtils3.isBlank(providerProps) == false) {
						// Flag 0 is Base64.DEFAULT, and malformed input throws
						// IllegalArgumentException; the bytes become a String in the platform
						// default charset.
						byte[] propsBytes = Base64.decode(providerProps, 0);
						providerProps = new String(propsBytes);
						ProviderConfigParser parser = new ProviderConfigParser(remoteP);
						// The local overrides below run after this parse, so non-blank or non-null
						// local values are the last ones written to remoteP.
						parser.parse(providerProps);
					}
					if(StringUtils3.isBlank(localP.getVersion()) == false) {
						remoteP.setVersion(localP.getVersion());
					}
					if(StringUtils3.isBlank(localP.getDownloadUrl()) == false) {
						remoteP.setDownloadUrl(localP.getDownloadUrl());
					}
					if(StringUtils3.isBlank(localP.getPackageName()) == false) {
						remoteP.setPackageName(localP.getPackageName());
					}
					if(StringUtils3.isBlank(localP.getDescription()) == false) {
						remoteP.setDescription(localP.getDescription());
					}
					if(localP.getAvailable() != null) {
						remoteP.setAvailable(localP.getAvailable());
					}
					if(localP.getSortOrder() != null) {
						remoteP.setSortOrder(localP.getSortOrder());
					}
					if(localP.getIconUrl() != null) {
						remoteP.setIconUrl(localP.getIconUrl());
					}
					if(localP.getHelpText() != null) {
						remoteP.setHelpText(localP.getHelpText());
					}
					if(localP.getIcon() != null) {
						remoteP.setIcon(localP.getIcon());
					}
					if(StringUtils3.isBlank(localP.getShortName()) == false) {
						remoteP.setShortName(localP.getShortName());
					}
					// A provider stays hidden if either the remote "topBroker" flag or the local
					// description says so.
					remoteP.setHidden(topBroker || localP.isHidden());
					
					result.add(remoteP);
				}
			}
			
			// These local providers are added unchanged with their own source and are not matched
			// against the remote list.
			for(int index = 0; index < localProviders.size(); index++) {
				TradingProvider curr = (TradingProvider)localProviders.get(index);
				if("default".equalsIgnoreCase(curr.getHelpUrl()) == false) {
					result.add(curr);
				}
			}
		}
		
		return result;
	}

	/**
	 * Rewrites local_providers.xml from every LOCAL-source entry in the map plus additional, which
	 * may be null as in removeProvider. Entry order follows HashMap iteration. The method is not
	 * synchronized itself; addProvider, removeProvider and replaceProvider call it while holding
	 * the lock.
	 */
	public final void saveLocalProviders(TradingProvider additional) throws IOException {
		File cfgXml = new File(tradingDir, "local_providers.xml");
		if(cfgXml.exists() == false) {
			cfgXml.createNewFile();
		}
		else if(cfgXml.isFile() == false) {
			cfgXml.delete();
			cfgXml.createNewFile();
		}
		
		List brokers = new ArrayList();
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
			TradingProvider p = ins.getProvider();
			if(p.getSource() == Source.LOCAL) {
				brokers.add(p);
			}
		}
		
		TradingBrokersXml.saveBrokers(cfgXml, brokers, additional);
	}

	/**
	 * Sorts result in place with optionComparator, then scans it in order. The first option equal
	 * to the remembered primary or secondary option goes to index 0 and the method returns. If
	 * none matches, one provider whose options are hidden is chosen at random, each provider with
	 * equal chance however many options it has. Its option stored at position 0 moves to the front
	 * and is remembered. For example, with no remembered options, if sorted [A, B(hidden, demo)]
	 * picks B, B goes first and primaryOption becomes B.
	 */
	public void prioritize(List result) {
		Collections.sort(result, optionComparator);
		
		// Unless a previously chosen option is found, one of the hidden broker options is moved to the front.
		MultiValueMap options = null;
		for(int i = 0; i < result.size(); i++) {
			TradingOption option = (TradingOption)result.get(i);
			
			// Check if the option matches the previously selected primary or secondary options and prioritize it, if positive.
			if(option.equals(primaryOption) == true) {
				result.remove(primaryOption);
				// Returning right after remove and add keeps the loop from continuing over the
				// shifted list.
				result.add(0, primaryOption);
				return;
			}
			else if(option.equals(secondaryOption) == true) {
				result.remove(secondaryOption);
				result.add(0, secondaryOption);
				return;
			}
			
			// Add all hidden broker options to a collection and then randomly select one.
			TradingProvider p = option.getProvider();
			if(p.isHidden() == true) {
				// The map is created lazily, so it stays null when no hidden option is seen.
				if(options == null) {
					options = new MultiValueMap();
				}
				
				options.addValue(p, option);
			}
		}
		
		if(options != null && options.isEmpty() == false) {
			List brokers = new ArrayList(options.keySet());
			
			Random rnd = new Random();
			TradingProvider broker = (TradingProvider)brokers.get(rnd.nextInt(brokers.size()));
			TradingOption toPrioritize = (TradingOption)options.getValueAt(broker, 0);
			result.remove(toPrioritize);
			result.add(0, toPrioritize);
			if(broker.isDemo() == true) {
				// Demo brokers fill primaryOption and all others fill secondaryOption, which
				// controls which field the next call matches.
				primaryOption = toPrioritize;
			}
			else {
				secondaryOption = toPrioritize;
			}
		}
	}

	public synchronized void refreshProvider(TradingProvider p) {
		// The entry stays in the map; saveInstalledPrefs then writes only entries that still have
		// a class loader.
		InstalledTradingProvider ins = (InstalledTradingProvider)providerEntries.get(p.getId());
		if(ins != null) {
			ins.uninstall(tradingDir, providersDir);
			saveInstalledPrefs();
		}
	}

	@Override
	public final synchronized TradingProviderInfo findTradingByIdAndName(int tradingEnvironment, String providerId) {
		TradingProvider p = null;
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
			p = ins.getProvider();
			if(p.getEnvironment() == tradingEnvironment && p.getProviderId().equals(providerId)) {
				break;
			}
			else {
				p = null;
			}
		}
		return p;
	}
	
	@Override
	public final synchronized TradingProviderInfo findTradingByIdAndNameAlt(int tradingEnvironment, String providerName) {
		TradingProvider p = null;
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
			p = ins.getProvider();
			if(p.getEnvironment() == tradingEnvironment && p.getProviderName().equalsIgnoreCase(providerName)) {
				break;
			}
			else {
				p = null;
			}
		}
		return p;
	}

	/**
	 * The XML is written first, with the new provider passed as additional because it is not in
	 * the map yet; if writing throws, the map is left unchanged.
	 */
	public synchronized void addProvider(TradingProvider provider) throws IOException {
		saveLocalProviders(provider);
		putEntry(provider, provider.getLogoUrl());
	}

	/**
	 * The entry is created without a class loader and replaces any entry with the same id;
	 * providerName becomes the entry's loaded provider name.
	 */
	public final void putEntry(TradingProvider provider, String providerName) {
		InstalledTradingProvider ins = new InstalledTradingProvider(provider, providerName, null);
		providerEntries.put(provider.getId(), ins);
	}

	/**
	 * Each provider's loaded name is looked up by id in the installed-name map and may be null; a
	 * null or empty list adds nothing.
	 */
	public final void restoreEntries(List localProviders, Map installedProviders) {
		if(localProviders != null && localProviders.size() > 0) {
			for(int i = 0; i < localProviders.size(); i++) {
				TradingProvider localP = (TradingProvider)localProviders.get(i);
				String providerName = (String)installedProviders.get(localP.getId());
				putEntry(localP, providerName);
			}
		}
	}

	/**
	 * Only entries with a class loader are returned, and a null tradingEnv matches every
	 * environment. Without a default provider the stored providers are returned. With one, each is
	 * copied and its options are cut to ids found among the default provider's options; for
	 * example, options [a, b, c] with defaults [b, c, d] leave [b, c].
	 */
	public synchronized List listProviders(Integer tradingEnv) {
		List result = new ArrayList();
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider i = (InstalledTradingProvider)iter.next();
			if(i.getProviderClassLoader() != null) {
				if(tradingEnv == null || tradingEnv.intValue() == i.getProvider().getEnvironment()) {
					if(defaultProvider == null) {
						result.add(i.getProvider());
					}
					else {
						TradingProvider p = i.getProvider().copy();
						if(p.getSubtypes() != null) {
							// The option list is copied into a new ArrayList before trimming, so
							// the removals touch only this new list.
							p.setSubtypes(new ArrayList(p.getSubtypes()));
							List subtypes = p.getSubtypes();
							// Iterating from the end keeps remove(index) from shifting options
							// that have not been visited yet.
							for(int index = subtypes.size() - 1; index >= 0; index--) {
								TradingOption option = (TradingOption)subtypes.get(index);
								boolean isCommon = false;
								for(Iterator sIter = defaultProvider.getSubtypes().iterator(); sIter.hasNext();) {
									TradingOption curr = (TradingOption)sIter.next();
									if(curr.getId().equals(option.getId()) == true) {
										isCommon = true;
										break;
									}
								}
								if(isCommon == false) {
									subtypes.remove(index);
								}
							}
						}
						result.add(p);
					}
				}
			}
		}
		return result;
	}

	public synchronized VeldeFenTradingAPI createApi(TradingProviderInfo pInfo) {
		// Precondition: pInfo's id must be in the map, otherwise ins is null and the next line
		// throws NullPointerException.
		InstalledTradingProvider ins = (InstalledTradingProvider)providerEntries.get(pInfo.getId());
		return InstalledTradingProvider.createTradingAPI(pInfo, ins.getProviderClassLoader());
	}

	public synchronized void removeProvider(TradingProvider p) throws IOException {
		// The XML is rewritten only when an entry was actually removed; the unzipped package under
		// providersDir is not touched here.
		InstalledTradingProvider ins = (InstalledTradingProvider)providerEntries.remove(p.getId());
		if(ins != null) {
			saveLocalProviders(null);
		}
	}

	/**
	 * The help URL is treated as the package location, and the package is unzipped into
	 * providersDir/<id> before installing.
	 */
	public final InstalledTradingProvider installProvider(TradingProvider p) throws IOException {
		String remoteUrl = p.getHelpUrl();
		String id = p.getId();
		
		downloadPackage(remoteUrl, id);
		
		InstalledTradingProvider result = new InstalledTradingProvider(p, p.getLogoUrl(), null);
		result.install(tradingDir, providersDir);
	
		ClassLoader loader = result.getProviderClassLoader();
		// The returned API is not kept; any exception from this call propagates before
		// installOrUpdate stores the entry.
		InstalledTradingProvider.createTradingAPI(p, loader);
		
		return result;
	}

	public final InstalledTradingProvider updateProvider(InstalledTradingProvider ins, TradingProvider p) throws IOException {
		String remoteUrl = p.getHelpUrl();
		String id = p.getId();
		
		// The new package is unzipped into "<id> temp" first, so the old installation is removed
		// only after download and unzip succeed; for id "abc" it goes to "abc temp" and is then
		// renamed to "abc".
		String packageName = id + " temp";
		File packageDir = downloadPackage(remoteUrl, packageName);
		
		ins.uninstall(tradingDir, providersDir);
		
		File newDir = new File(providersDir, id);
		packageDir.renameTo(newDir);
		
		InstalledTradingProvider result = new InstalledTradingProvider(p, p.getLogoUrl(), null);
		result.install(tradingDir, providersDir);
	
		ClassLoader loader = result.getProviderClassLoader();
		InstalledTradingProvider.createTradingAPI(p, loader);
		
		return result;
	}

	/**
	 * Copies the source at remoteUrl into a temp file, unzips it into providersDir/<id> and
	 * returns that directory; the temp file is deleted in finally whether the steps succeed or
	 * throw.
	 */
	public final File downloadPackage(String remoteUrl, String id) throws IOException {
		File packageDir;
		String temp = "pck" + System.currentTimeMillis();
		File tempFile = new File(tmpPackageDir, temp);
		try {
			AssetCopier.copy(remoteUrl, tempFile);
			packageDir = new File(providersDir, id);
			FileUtils.unzip(tempFile, packageDir);
		}
		finally {
			if(tempFile.exists() == true) {
				tempFile.delete();
			}
		}
		return packageDir;
	}

	public synchronized void replaceProvider(TradingProvider oldProvider, TradingProvider newProvider) throws IOException {
		// The old entry is removed before saving, so the XML lists newProvider as additional and
		// not the old provider.
		InstalledTradingProvider ins = (InstalledTradingProvider)providerEntries.remove(oldProvider.getId());
		saveLocalProviders(newProvider);
		
		String providerName;
		ClassLoader loader;
		if(ins != null) {
			providerName = ins.getLoadedProviderName();
			loader = ins.getProviderClassLoader();
		}
		else {
			providerName = null;
			loader = null;
		}
		// The new entry reuses the old loaded name and class loader, so no reinstall is needed;
		// with no old entry both are null, and the entry is stored under the new provider's id.
		ins = new InstalledTradingProvider(newProvider, providerName, loader);
		providerEntries.put(newProvider.getId(), ins);
	}

	/**
	 * Copies the named asset into a temp file in 8 KiB chunks, unzips it into
	 * providersDir/<destinationName> and returns that directory.
	 */
	public final File copyAssetPackage(Context context, String assetName, String destinationName) throws IOException {
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		File packageDir;
		
		String temp = "pck" + System.currentTimeMillis();
		File tempFile = new File(tmpPackageDir, temp);
		try {
			AssetManager assets = context.getAssets();
			is = new BufferedInputStream(assets.open(assetName));
			System.out.println("ASSET: " + assetName);
			os = new BufferedOutputStream(new FileOutputStream(tempFile));
			byte[] buffer = new byte[8 * 1024];
			int read;
			for(;;) {
				read = is.read(buffer, 0, buffer.length);
				if(read > 0) {
					os.write(buffer, 0, read);
				}
				else {
					break;
				}
			}
			
			// The streams are closed before unzipping so every buffered byte reaches the temp
			// file; the finally block closes them again, and those second close calls do nothing.
			os.close();
			is.close();
			packageDir = new File(providersDir, destinationName);
			FileUtils.unzip(tempFile, packageDir);
		}
		finally {
			if(os != null) {
				try {
					os.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			
			if(is != null) {
				try {
					is.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			
			// The temp archive is deleted on success and on failure.
			if(tempFile.exists() == true) {
				tempFile.delete();
			}
		}
		
		return packageDir;
	}

	/**
	 * Returns the first provider with that environment in HashMap order, or null; when several
	 * share an environment, which one is returned is unspecified.
	 */
	public final synchronized TradingProviderInfo findByEnvironment(int environment) {
		TradingProvider p = null;
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
			p = ins.getProvider();
			if(p.getEnvironment() == environment) {
				break;
			}
			else {
				p = null;
			}
		}
		return p;
	}

	/**
	 * Builds a new list of every stored provider and sorts it only when it has two or more; a
	 * comparator exception is printed and the list is returned as it stands.
	 */
	public synchronized List getProviders() {
		List providers = new ArrayList();
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
			providers.add(ins.getProvider());
		}
		
		if(providers.size() > 1) {
			try {
				Collections.sort(providers, providerComparator);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return providers;
	}

	/**
	 * When a default provider exists and both providers have exactly one option, they follow the
	 * index of that option in the default provider's list. indexOf returns -1 for an unlisted
	 * option, so it sorts first: with defaults [x, y], an option z (-1) comes before y (1).
	 * Otherwise providers compare by Source enum order, then by display name ignoring case.
	 */
	public final Comparator providerComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			return compareProviders((TradingProvider)o1, (TradingProvider)o2);
		}

		private int compareProviders(TradingProvider p1, TradingProvider p2) {
			// If a default provider is set, providers with a single option follow the order of its options.
			if(defaultProvider != null) {
				List p1Types = p1.getSubtypes();
				List p2Types = p2.getSubtypes();
				if(p1Types != null && p1Types.size() == 1 && p2Types != null && p2Types.size() == 1) {
					TradingOption option1 = (TradingOption)p1Types.get(0);
					TradingOption option2 = (TradingOption)p2Types.get(0);
					List currTypes = defaultProvider.getSubtypes();
					return Integer.valueOf(currTypes.indexOf(option1)).compareTo(Integer.valueOf(currTypes.indexOf(option2)));
				}
			}
			
			// Compare the sources.
			int result = p1.getSource().compareTo(p2.getSource());
			if(result == 0) {
				// Compare the display names.
				result = p1.getDisplayName().compareToIgnoreCase(p2.getDisplayName());
			}
			
			return result;
		}
	};

	public AppEnvironment getHost() {
		return host;
	}

	public synchronized boolean hasProviders() {
		return providerEntries.size() > 0;
	}

	/**
	 * Used for providers marked "default", which need no package. Each option whose id matches a
	 * default option is replaced by a new option in which the default's non-null values win. For
	 * example, own spread "1.2" with a null default spread and a default minimum "10" gives spread
	 * "1.2" and minimum "10". set() keeps the list size, so the index loop stays valid.
	 */
	public synchronized void markInstalled(TradingProvider provider) {
		provider.setStatus(Status.INSTALLED);
		
		List subtypes = provider.getSubtypes();
		if(subtypes != null && subtypes.isEmpty() == false && defaultProvider != null) {
			List defaultSubtypes = defaultProvider.getSubtypes();
			if(defaultSubtypes != null) {
				for(int i = 0; i < subtypes.size(); i++) {
					TradingOption option = (TradingOption)subtypes.get(i);
					for(Iterator sIter = defaultSubtypes.iterator(); sIter.hasNext();) {
						TradingOption dOption = (TradingOption)sIter.next();
						if(option.getId().equals(dOption.getId()) == true) {
							TradingProvider op = option.getProvider();
							String recommendedSpread = dOption.getRecommendedSpread() != null ? dOption.getRecommendedSpread() : option.getRecommendedSpread();
							String minTradeAmount = dOption.getMinTradeAmount() != null ? dOption.getMinTradeAmount() : option.getMinTradeAmount();
							String maxTradeAmount = dOption.getMaxTradeAmount() != null ? dOption.getMaxTradeAmount() : option.getMaxTradeAmount();
							String overnightFinancingRate = dOption.getOvernightFinancingRate() != null ? dOption.getOvernightFinancingRate() : option.getOvernightFinancingRate();
							String additionalMarginRate = dOption.getAdditionalMarginRate() != null ? dOption.getAdditionalMarginRate() : option.getAdditionalMarginRate();
							String optionId = option.getId();
							TradingOption adjusted = new TradingOption(op, recommendedSpread, minTradeAmount, maxTradeAmount, optionId, overnightFinancingRate, additionalMarginRate);
							subtypes.set(i, adjusted);
							break;
						}
					}
				}
			}
		}
		
		// The entry gets this manager's own class loader, so later checks treat it as loaded and
		// no install step is needed.
		InstalledTradingProvider ins = new InstalledTradingProvider(provider, provider.getLogoUrl(), this.getClass().getClassLoader());
		
		ClassLoader loader = ins.getProviderClassLoader();
		InstalledTradingProvider.createTradingAPI(provider, loader);
		
		providerEntries.put(provider.getId(), ins);
	}

	/**
	 * Installs when there is no entry or it has no class loader, updates when its loaded name
	 * differs from the provider's logo URL, and does nothing when they are equal; installed prefs
	 * are rewritten after each change.
	 */
	public synchronized void installOrUpdate(TradingProvider p) throws IOException {
		InstalledTradingProvider ins = (InstalledTradingProvider)providerEntries.get(p.getId());
		if(ins == null || ins.getProviderClassLoader() == null) {
			ins = installProvider(p);
			providerEntries.put(p.getId(), ins);
			
			saveInstalledPrefs();
		}
		else if(ins.getLoadedProviderName().equals(p.getLogoUrl()) == false) {
			ins = updateProvider(ins, p);
			providerEntries.put(p.getId(), ins);
			
			saveInstalledPrefs();
		}
	}

	/**
	 * Clears the map and default settings, then refills them in three stages: remote providers
	 * when the account is premium, custom XML providers when the account is debug and visible, and
	 * reinstallation of entries recorded in prefs that still lack a loader or loaded name.
	 */
	public synchronized void loadProviders(Startable fs, List localProviders, List interProviders, UserAccount usrAccount, boolean onlyLocal) throws IOException, InterruptedException, JSONException, SAXException {
		AppSettings account = (AppSettings) host.getAccount();
		boolean multiSupport = account.isPremium();
		boolean showInternal = account.isVisible();
		boolean allowCustom = account.isDebug();
		
		providerEntries.clear();
		defaultProvider = null;
		defaultProviderId = null;
		defaultProviderLink = null;
		
		if(multiSupport == true) {
			List cloudProviders;
			// A non-empty localProviders list takes precedence over interProviders; with both
			// empty, no remote stage runs.
			if(localProviders != null && localProviders.size() > 0) {
				cloudProviders = localProviders;
			}
			else if(interProviders != null && interProviders.size() > 0) {
				cloudProviders = interProviders;
			}
			else {
				cloudProviders = null;
			}
			
			if(cloudProviders != null && cloudProviders.size() > 0) {
				Context context = host.getContext();
				AccountPreferences appPrefs = new AccountPreferences(context, usrAccount);
				JSONObject json = null;
				if(onlyLocal == false) {
					boolean success = false;
					try {
						String url = UserAccountApi.buildGetTradingAccountTypesUrl(host.getLanguage(), host.getSessionId(), usrAccount.getIsoCountryCode());
						json = UserAccountApi.requestJsonFromUrls(url);
						success = json != null;
					}
					catch(Exception e) {
						// Only a network error falls back to the cached JSON; any other error, or
						// a network error with no cache, is rethrown.
						if(SplashScreenActivity.isNetworkError(e) == true) {
							// In case of lapse in the internet connection, we will take the settings from the local cache.
							json = appPrefs.getRemoteTradingBrokers();
						}
						else {
							json = null;
						}
						
						// Without cached settings the error is passed on.
						if(json == null) {
							throw e;
						}
						AndroidLogger.logError("Exception while downloading the remote trading providers.", e);
					}
					finally {
						// This also covers a request that returns null without throwing, which
						// falls back to the cache as well.
						if(json == null) {
							json = appPrefs.getRemoteTradingBrokers();
						}
					}
					
					// The cache is overwritten only with freshly fetched JSON, never with the
					// cached copy.
					if(success == true) {
						appPrefs.setRemoteTradingBrokers(json);
					}
				}
				else {
					json = appPrefs.getRemoteTradingBrokers();
				}
				
				if(json != null) {
					String defaultProviderConfig = json.optString("f", null);
					if(defaultProviderConfig != null) {
						defaultProvider = new TradingProvider(null, 0, null, null, null, null, null);
						byte[] propsBytes = Base64.decode(defaultProviderConfig, 0);
						defaultProviderConfig = new String(propsBytes);
						ProviderConfigParser parser = new ProviderConfigParser(defaultProvider);
						parser.parse(defaultProviderConfig);
					}
					
					defaultProviderId = json.optString("dd", null);
					defaultProviderLink = json.optString("dl", null);
					
					List providers = parseRemoteProviders(json, cloudProviders);
					for(int i = 0; i < providers.size(); i++) {
						TradingProvider p = (TradingProvider)providers.get(i);
						String helpUrl = p.getHelpUrl();
						// Compared case-sensitively here, while parseRemoteProviders matches
						// "default" ignoring case.
						if("default".equals(helpUrl) == true) {
							markInstalled(p);
						}
						else {
							File ex = new File(providersDir, p.getId());
							// An existing package directory is reused without downloading again;
							// only http and https URLs are downloaded, and any other value is
							// treated as an asset name.
							if(ex.exists() == false) {
								String remoteUrl = p.getHelpUrl();
								String id = p.getId();
								
								if(StringUtils3.startsWithIgnoreCase(remoteUrl, "http://") == true || StringUtils3.startsWithIgnoreCase(remoteUrl, "https://") == true) {
									downloadPackage(remoteUrl, id);
								}
								else {
									copyAssetPackage(context, remoteUrl, id);
								}
							}
							
							InstalledTradingProvider ins = new InstalledTradingProvider(p, p.getLogoUrl(), null);
							ins.install(tradingDir, providersDir);
							
							ClassLoader loader = ins.getProviderClassLoader();
							InstalledTradingProvider.createTradingAPI(p, loader);
							
							providerEntries.put(p.getId(), ins);
						}
					}
				}
			}
		}
		
		Map installed = new HashMap();
		// Each stored line has the form "id=name" and is split at its first "="; a line without
		// "=" makes substring throw.
		String installedS = prefs.getString("installed_providers", null);
		if(installedS != null) {
			StringTokenizer strT = new StringTokenizer(installedS, "\n");
			while(strT.hasMoreTokens() == true) {
				String token = strT.nextToken();
				int ix = token.indexOf("=");
				installed.put(token.substring(0, ix), token.substring(ix + 1));
			}
		}
		
		// XML entries replace remote entries with the same id, because putEntry overwrites them.
		if(allowCustom == true && showInternal == true) {
			// Load the local providers from the configuration.
			List brokers = loadLocalProviders(tradingDir);
			restoreEntries(brokers, installed);
		}
		
		if(installed.size() > 0) {
			Iterator iter = providerEntries.values().iterator();
			BlockingItemQueue toInstall = new BlockingItemQueue();
			while(iter.hasNext() == true) {
				InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
				// Only entries recorded in prefs are queued, so providers never installed before
				// are left without a loader.
				if(ins.getProviderClassLoader() == null || ins.getLoadedProviderName() == null) {
					String providerName = (String)installed.get(ins.getProvider().getId());
					if(providerName != null) {
						toInstall.offer(ins);
					}
				}
			}
			// Closing the queue after all offers lets take() return null once it is empty, and
			// that null ends each validator's loop.
			toInstall.close();
			if(toInstall.size() > 0) {
				// With 3 queued items, 2 pool workers run alongside the calling thread; with 2 or
				// fewer, the calling thread drains the queue alone; at most 5 pool workers are
				// used.
				int workerCount = Math.min(toInstall.getCount() - 1, 5);
				CapacityCounter latch = new CapacityCounter(0, 0);
				try {
					if(workerCount > 1) {
						Executor workers = host.getExecutor();
						for(int i = 1; i <= workerCount; i++) {
							// Each validator adds 1 to the latch in its constructor, so it is
							// counted before it starts running.
							StoppableWorker s = new InstalledProviderValidator(toInstall, latch, tradingDir, providersDir);
							workers.execute(s);
						}
					}
					
					InstalledProviderValidator runner = new InstalledProviderValidator(toInstall, latch, tradingDir, providersDir);
					runner.drainQueue();
				}
				finally {
					// release() runs even if draining on the calling thread throws.
					latch.release();
				}
			}
		}
	}

	/**
	 * Writes "id=name" lines joined by newlines, such as "a=n1\nb=n2", for every entry that has a
	 * class loader and a REMOTE or LOCAL source. An empty map stores an empty string, which
	 * loadProviders reads as no tokens. apply() writes to disk asynchronously.
	 */
	public final void saveInstalledPrefs() {
		StringBuilder sb = new StringBuilder();
		for(Iterator iter = providerEntries.values().iterator(); iter.hasNext();) {
			InstalledTradingProvider ins = (InstalledTradingProvider)iter.next();
			if(ins.getProviderClassLoader() != null) {
				TradingProvider p = ins.getProvider();
				Source source = p.getSource();
				if(source == Source.REMOTE || source == Source.LOCAL) {
					if(sb.length() > 0) {
						sb.append("\n");
					}
					
					sb.append(p.getId());
					sb.append("=");
					sb.append(ins.getLoadedProviderName());
				}
			}
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("installed_providers", sb.toString());
		editor.apply();
	}

	/**
	 * Options whose id equals defaultProviderId or defaultProviderLink come first: with
	 * defaultProviderId "x", ids "x" and "y" compare as -1, and two default ids compare as 0.
	 * Other options follow the default provider's option order when it exists, or else source and
	 * then display name; null ids never count as default.
	 */
	public final Comparator optionComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			return compareOptions((TradingOption)o1, (TradingOption)o2);
		}

		private int compareOptions(TradingOption o1, TradingOption o2) {
			int result = 0;
			
			// Options whose id matches one of the default ids come first.
			String id = o1.getId();
			if(id != null && (id.equals(defaultProviderId) || id.equals(defaultProviderLink))) {
				String id2 = o2.getId();
				result = (id2 != null && (id2.equals(defaultProviderId) || id2.equals(defaultProviderLink))) ? 0 : -1;
			}
			else {
				id = o2.getId();
				if(id != null && (id.equals(defaultProviderId) || id.equals(defaultProviderLink))) {
					result = 1;
				}
				else {
					// If a default provider is set, the options follow the order of its options.
					if(defaultProvider != null) {
						List currTypes = defaultProvider.getSubtypes();
						// indexOf relies on TradingOption.equals, and an option missing from the
						// default list gets -1 and sorts ahead of the listed ones.
						result = Integer.valueOf(currTypes.indexOf(o1)).compareTo(Integer.valueOf(currTypes.indexOf(o2)));
					}
					else {
						// Otherwise the options are ordered by the sources of their providers.
						result = o1.getProvider().getSource().compareTo(o2.getProvider().getSource());
						if(result == 0) {
							// Compare the display names of the providers.
							result = o1.getProvider().getDisplayName().compareToIgnoreCase(o2.getProvider().getDisplayName());
						}
					}
				}
			}
			
			return result;
		}
	};

	/**
	 * Installs queued entries until take() returns null, logging each failed install and going on
	 * to the next; the shared latch goes up by one when the validator is built and down by one
	 * when draining ends.
	 */
	public static class InstalledProviderValidator extends StoppableWorker {
		public final File providersDir;
		public final CapacityCounter latch;
		public final BlockingItemQueue queue;
		public final File tradingDir;

		public InstalledProviderValidator(BlockingItemQueue queue, CapacityCounter latch, File tradingDir, File providersDir) {
			this.queue = queue;
			this.tradingDir = tradingDir;
			this.providersDir = providersDir;
			this.latch = latch;
			this.latch.add(1);
		}

		@Override
		public final void execute2() {
			try {
				drainQueue();
			}
			catch(Exception e) {
				AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while validating the installed providers.", e);
			}
		}

		/**
		 * The subtract in finally runs on normal end and on interruption, so the latch count
		 * always drops for this validator.
		 */
		public final void drainQueue() throws InterruptedException {
			boolean running = true;
			try {
				while(running == true) {
					InstalledTradingProvider item = (InstalledTradingProvider)queue.take();
					if(item != null) {
						try {
							// A failed install is logged with the provider id, and the loop goes
							// on to the next item.
							item.install(tradingDir, providersDir);
						}
						catch(Exception e) {
							AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while validating the installed provider '" + item.getProvider().getId() + "'.", e);
						}
					}
					else {
						running = false;
					}
				}
			}
			finally {
				latch.subtract(1);
			}
		}

	}

}
