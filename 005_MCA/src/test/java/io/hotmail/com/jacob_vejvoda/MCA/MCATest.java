/*
 * Tests MCA, which registers villagers as named, disguised characters in saveFile and lets players
 * act on them through chest-style menus. A villager is spawned before the plugin loads and three
 * ticks pass so it gets registered; saveFile holds records under villagers.<uuid> and
 * players.<uuid>, while moods live in moodMap. Menus are driven by firing clicks on buttons found
 * by display name, and because many outcomes are random, several tests loop until each outcome has
 * been seen.
 */
package io.hotmail.com.jacob_vejvoda.MCA;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.*;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class MCATest {
	@TempDir File dir;
	Server server;
	World w;
	MCA mca;
	Player p;
	Villager v;
	/**
	 * vid and pid are saveFile path prefixes; name is the villager's generated name, read once
	 * registration has run.
	 */
	String vid, pid, name;

	@BeforeEach
	void setUp() {
		server = new Server(dir);
		w = server.getWorld("world");
		// Spawned before loadPlugin so it is already in the world when the plugin enables; the
		// priest profession yields the " the priest" title.
		v = (Villager) w.spawnEntity(new Location(w, 0.5, 64, 3.5), EntityType.VILLAGER);
		v.setProfession(Villager.Profession.PRIEST);
		mca = (MCA) server.loadPlugin();
		p = server.join("Alice");
		server.tick(3);
		vid = "villagers." + v.getUniqueId();
		pid = "players." + p.getUniqueId();
		name = s(vid + ".name");
	}

	String s(String path) {
		// Reads the in-memory save; only joinRecordsPlayerAndSexCommand reads the file on disk
		// through saveYML.
		return mca.saveFile.getString(path);
	}

	int hearts() {
		// Hearts are kept per player per villager; getInt gives 0 when unset.
		return mca.saveFile.getInt(pid + ".happiness." + v.getUniqueId());
	}

	void hearts(int h) {
		mca.saveFile.set(pid + ".happiness." + v.getUniqueId(), h);
	}

	String mood() {
		// Values pair a kind with a level, such as "happy4" or "sadness1".
		return mca.moodMap.get(v.getUniqueId().toString());
	}

	String last(CommandSender c) {
		List<String> m = c.getMessages();
		return m.get(m.size() - 1);
	}

	void heard(String path) {
		// Expects the name, a colon and the first line configured at path with placeholders filled
		// for Alice, so these paths must yield that line.
		String line = mca.getConfig().getStringList(path).get(0).replace("<player>", "Alice").replace("<panrent>", "daddy");
		assertEquals(name + ": " + line, last(p));
	}

	/**
	 * Returns whether the plugin cancelled the click, as it does when one of its menus opens.
	 */
	boolean rightClick(Player who, Entity e) {
		PlayerInteractEntityEvent ev = new PlayerInteractEntityEvent(who, e);
		server.getPluginManager().callEvent(ev);
		return ev.isCancelled();
	}

	List<String> buttons(Player who) {
		List<String> l = new ArrayList<>();
		// Empty slots are skipped, so the list holds the filled slots in slot order.
		for (ItemStack i : who.getOpenInventory().getTopInventory().getContents()) {
			if (i != null) {
				l.add(i.getItemMeta().getDisplayName());
			}
		}
		return l;
	}

	void click(Player who, String button) {
		InventoryView view = who.getOpenInventory();
		for (int i = 0; i < view.getTopInventory().getSize(); i++) {
			ItemStack it = view.getTopInventory().getItem(i);
			if (it != null && button.equals(it.getItemMeta().getDisplayName())) {
				// Fires a left pick-up click on the slot whose display name matches; a missing
				// button fails the test with its name.
				server.getPluginManager().callEvent(new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, i, ClickType.LEFT, InventoryAction.PICKUP_ALL));
				return;
			}
		}
		fail(button);
	}

	/**
	 * Menu buttons are grey, so "§7" is prefixed, which leaves the green Info button out of reach
	 * this way.
	 */
	void menu(Villager to, String... path) {
		rightClick(p, to);
		for (String b : path) {
			click(p, "§7" + b);
		}
	}

	void gift(ItemStack item) {
		p.setItemInHand(item);
		menu(v, "Interact", "Gift");
		// The second right-click, after choosing Gift, hands the held item over.
		rightClick(p, v);
	}

	ItemStack ring() {
		// The first registered recipe is the ring; cloning leaves the recipe's own result
		// untouched.
		return ((ShapedRecipe) server.getRecipes().get(0)).getResult().clone();
	}

	Villager newVillager() {
		for (Entity e : w.getEntities()) {
			// Any villager other than v, or null; with several, world entity order decides.
			if (e instanceof Villager && e != v) {
				return (Villager) e;
			}
		}
		return null;
	}

	void otherSex() {
		// Switches Alice to the sex opposite the villager's, which procreation needs in
		// procreateWithVillager.
		p.chat("/mca sex " + (s(vid + ".sex").equals("male") ? "female" : "male"));
	}

	@Test
	void villagersAreRegisteredAndDisguised() {
		assertEquals(" the priest", s(vid + ".title"));
		assertTrue(mca.getConfig().getStringList("names." + s(vid + ".sex")).contains(name));
		assertTrue(mca.getConfig().getStringList("traits").contains(s(vid + ".trait")));
		PlayerDisguise d = (PlayerDisguise) DisguiseAPI.getDisguise(v);
		assertEquals(name, d.getName());
		assertEquals(s(vid + ".skin"), d.getSkin());
		Villager n = (Villager) w.spawnEntity(new Location(w, 40, 64, 40), EntityType.VILLAGER);
		server.tick(3);
		// A villager spawned later is registered the same way after three ticks, with its
		// profession lower-cased in the title.
		assertEquals(" the " + n.getProfession().toString().toLowerCase(), s("villagers." + n.getUniqueId() + ".title"));
	}

	@Test
	void joinRecordsPlayerAndSexCommand() {
		// Read from disk, so joining saves at once; the default sex is male.
		assertEquals("male", YamlConfiguration.loadConfiguration(mca.saveYML).getString(pid + ".sex"));
		assertEquals("Alice", s(pid + ".name"));
		// "Female" is accepted, echoed as typed and stored lower-case, while "robot" is rejected.
		p.chat("/mca sex Female");
		assertEquals("§4MCA: §eYour sex has been set to Female", last(p));
		assertEquals("female", s(pid + ".sex"));
		p.chat("/mca sex robot");
		assertEquals("§4MCA: §cUnrecognized sex robot", last(p));
		server.dispatchCommand(server.getConsoleSender(), "mca sex male");
		assertEquals("§4MCA: §cThis command can only be run by a player!", last(server.getConsoleSender()));
	}

	@Test
	void rightClickOpensMenusWithInfo() {
		assertTrue(rightClick(p, v));
		assertEquals("§0§l" + name + " the priest", p.getOpenInventory().getTopInventory().getName());
		assertEquals(List.of("§7Interact", "§7Trade", "§7Set Home", "§7Request Aid", "§7Divorce Spouse", "§7Adopt Baby", "§2Info"), buttons(p));
		// Slot 8 holds the Info button, whose lore lists name, hearts, sex, trait and mood text.
		List<String> lore = p.getOpenInventory().getTopInventory().getItem(8).getItemMeta().getLore();
		assertEquals(List.of("§7Name: §8" + name, "§7Hearts: §80", "§7Sex: §8" + s(vid + ".sex"), "§7Trait: §8" + s(vid + ".trait"),
				"§7Mood: §8" + mca.getConfig().getString("moods." + mood())), lore);
		p.setItemInHand(new ItemStack(Material.LEASH, 2));
		// Right-clicking with two leads ties the villager to Alice and uses one of them up.
		rightClick(p, v);
		assertEquals(p, v.getLeashHolder());
		assertEquals(1, p.getItemInHand().getAmount());
		click(p, "§7Interact");
		assertEquals("§0§lInteract with " + name, p.getOpenInventory().getTopInventory().getName());
		assertEquals(List.of("§7Gift", "§7Chat", "§7Joke", "§7Shake Hand", "§7Tell Story", "§7Flirt", "§7Kiss"), buttons(p));
		mca.saveFile.set(vid + ".name", "Maximilian_Steve"); // a title is at most 32 characters
		menu(v, "Interact");
		// The title is 4 format characters plus 14 for "Interact with " plus 14 name characters,
		// 32 in all, so "Maximilian_Steve" loses its last two.
		assertEquals("§0§lInteract with Maximilian_Ste", p.getOpenInventory().getTopInventory().getName());
	}

	@Test
	void interactionsAnswerGoodOrBad() {
		for (String b : List.of("Chat", "Joke", "Tell Story", "Shake Hand", "Flirt", "Kiss")) {
			Set<Integer> signs = new HashSet<>();
			// Hearts reset to 0 on each try so the sign shows only this click's change; up to 500
			// tries run until both a rise and a fall appear.
			for (int i = 0; i < 500 && signs.size() < 2; i++) {
				hearts(0);
				menu(v, "Interact", b);
				assertTrue(last(p).startsWith(name + ": "));
				signs.add(Integer.signum(hearts()));
			}
			assertEquals(Set.of(1, -1), signs, b);
		}
	}

	@Test
	void sadVillagerMoodAddsItsLevelNotDigits() {
		mca.getConfig().set("villagerHappinessLevel", -2);
		// Thirty tries with the mood reset to sadness1 and the level setting at -2; each must
		// leave hearts above 0.
		for (int i = 0; i < 30; i++) {
			mca.moodMap.put(v.getUniqueId().toString(), "sadness1");
			hearts(0);
			menu(v, "Interact", "Chat");
			assertTrue(hearts() > 0);
		}
	}

	@Test
	void giftsByItemType() {
		gift(new ItemStack(Material.DIAMOND_SWORD));
		heard("speech.gift-sword");
		assertEquals(Material.AIR, p.getItemInHand().getType());
		gift(new ItemStack(Material.BOWL));
		// A bowl is taken without setting the villager's "has" entry.
		assertNull(s(vid + ".has"));
		mca.moodMap.put(v.getUniqueId().toString(), "sadness2");
		// At sadness2 a rose gives the love line and turns the mood to happy4.
		gift(new ItemStack(Material.RED_ROSE));
		heard("speech.gift-love");
		assertEquals("happy4", mood());
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 200 && seen.size() < 2; i++) {
			// A potion with data value 8193 is given until two different replies appear, one of
			// which must be the *hic* line.
			gift(new ItemStack(Material.POTION, 1, (short) 8193));
			seen.add(last(p));
		}
		assertTrue(seen.contains(name + ": §7*hic* I feel funny..."));
		seen.clear();
		for (int i = 0; i < 200 && seen.size() < 4; i++) {
			// Dirt has at least four distinct replies, all found within 200 tries.
			gift(new ItemStack(Material.DIRT));
			seen.add(last(p));
		}
		assertEquals(4, seen.size());
		gift(new ItemStack(Material.BOW));
		server.tick(20);
		// A bow is stored as a numeric item id under "has", and after 20 ticks the disguise holds
		// it.
		assertEquals(261, mca.saveFile.getInt(vid + ".has"));
		assertEquals(Material.BOW, ((PlayerDisguise) DisguiseAPI.getDisguise(v)).getWatcher().getItemInHand().getType());
	}

	@Test
	void moodSwingKeepsNewLevel() {
		mca.moodMap.put(v.getUniqueId().toString(), "sadness2");
		// Dirt lowers sadness2 to sadness1 but leaves happy5 as it is.
		gift(new ItemStack(Material.DIRT));
		assertEquals("sadness1", mood());
		mca.moodMap.put(v.getUniqueId().toString(), "happy5");
		gift(new ItemStack(Material.DIRT));
		assertEquals("happy5", mood());
	}

	@Test
	void ringRecipeAndMarriage() {
		ShapedRecipe r = (ShapedRecipe) server.getRecipes().get(0);
		// Eight ingredients around an empty centre form the ring shape.
		assertArrayEquals(new String[] {"111", "101", "111"}, r.getShape());
		assertEquals("§6Marriage Ring", r.getResult().getItemMeta().getDisplayName());
		gift(ring());
		// With 0 hearts the proposal is refused and anger3 set; at 100 it succeeds and each side
		// stores the other's id; a third ring to a spouse gives sadness3.
		heard("speech.marry-no");
		assertEquals("anger3", mood());
		hearts(100);
		gift(ring());
		heard("speech.marry-yes");
		assertEquals(v.getUniqueId().toString(), s(pid + ".partner"));
		assertEquals(p.getUniqueId().toString(), s(vid + ".partner"));
		gift(ring());
		heard("speechSpouse.marry-cant");
		assertEquals("sadness3", mood());
	}

	@Test
	void procreateWithVillager() {
		mca.saveFile.set(pid + ".partner", v.getUniqueId().toString());
		p.chat("/mca sex " + s(vid + ".sex"));
		Set<String> seen = new HashSet<>();
		// Same sex at 40 hearts: two different replies appear and no baby follows after 42 ticks,
		// though heart particles are shown.
		for (int i = 0; i < 200 && seen.size() < 2; i++) {
			hearts(40);
			menu(v, "Interact", "Procreate");
			seen.add(last(p));
		}
		assertEquals(2, seen.size());
		server.tick(42);
		assertNull(newVillager());
		assertTrue(w.getRecorded().contains("particle HEART"));
		otherSex();
		hearts(300);
		menu(v, "Interact", "Procreate");
		heard("speechSpouse.procreate-yes");
		server.tick(42);
		// Opposite sex at 300 hearts gives a baby villager whose id is listed under both parents.
		assertFalse(newVillager().isAdult());
		assertEquals(List.of(newVillager().getUniqueId().toString()), mca.saveFile.getStringList(vid + ".children"));
		assertEquals(mca.saveFile.getStringList(vid + ".children"), mca.saveFile.getStringList(pid + ".children"));
		menu(v, "Interact", "Procreate");
		assertEquals("§cYou already have a baby!", last(p));
	}

	@Test
	void tradeUntilAnInventoryCloses() {
		menu(v, "Trade");
		// The first Trade press only prompts; the next right-click is left uncancelled so trading
		// opens, and once any inventory closes, right-clicks open the menu again.
		assertEquals("Click player again to trade.", last(p));
		assertFalse(rightClick(p, v));
		p.openInventory(server.createInventory(p, 27));
		p.closeInventory();
		assertTrue(rightClick(p, v));
	}

	@Test
	void requestAidThenCooldown() {
		menu(v, "Request Aid");
		heard("speech.aid-yes");
		assertTrue(p.getInventory().contains(Material.BREAD) || p.getInventory().contains(Material.APPLE));
		menu(v, "Request Aid");
		heard("speech.aid-no");
		// A second request straight after is refused and costs one heart, 0 to -1.
		assertEquals(-1, hearts());
	}

	@Test
	void setHome() {
		menu(v, "Set Home");
		assertEquals(name + "'s home set!", last(p));
		// The home is taken from the villager's location, spawned at z 3.5.
		assertEquals(3.5, mca.saveFile.getDouble(vid + ".home.z"));
		assertEquals("world", s(vid + ".home.world"));
	}

	@Test
	void divorceSpouse() {
		menu(v, "Divorce Spouse");
		assertEquals("§cYou are not married!", last(p));
		hearts(100);
		gift(ring());
		rightClick(p, v);
		// Once married, the Info lore names the player spouse.
		assertTrue(p.getOpenInventory().getItem(8).getItemMeta().getLore().contains("§7Married to: §8Alice"));
		click(p, "§7Divorce Spouse");
		assertTrue(p.getMessages().contains("§cYou divorced " + name + "."));
		heard("speechSpouse.divorce");
		assertNull(s(pid + ".partner"));
		assertNull(s(vid + ".partner"));
		// Divorce clears both partner fields and leaves the villager at sadness3.
		assertEquals("sadness3", mood());
	}

	@Test
	void adoptedBabyPlaysGrowsUpHighFivesAndDies() {
		menu(v, "Adopt Baby");
		assertEquals("§aYou adopted a baby!", last(p));
		menu(v, "Adopt Baby");
		assertEquals("§cYou already have a baby!", last(p));
		// Three ticks register the adopted baby, whose parent is Alice.
		server.tick(3);
		Villager baby = newVillager();
		String bid = "villagers." + baby.getUniqueId();
		assertEquals(p.getUniqueId().toString(), s(bid + ".parent"));
		name = s(bid + ".name");
		rightClick(p, baby);
		assertTrue(p.getOpenInventory().getItem(8).getItemMeta().getLore().contains("§7Child of: §8Alice"));
		click(p, "§7Interact");
		// A child's menu has Play in place of Flirt and Kiss.
		assertEquals(List.of("§7Gift", "§7Chat", "§7Joke", "§7Shake Hand", "§7Tell Story", "§7Play"), buttons(p));
		click(p, "§7Play");
		assertTrue(last(p).startsWith(name + ": "));
		baby.setAdult();
		// Once adult, one 120-tick pass reports it, keeps its disguise and clears hasBaby; High
		// Five then works.
		server.tick(120);
		assertTrue(p.getMessages().contains("Your child " + name + " has grown up!"));
		assertNotNull(DisguiseAPI.getDisguise(baby));
		assertFalse(mca.saveFile.getBoolean(pid + ".hasBaby"));
		menu(baby, "Interact", "High Five");
		assertTrue(last(p).startsWith(name + ": "));
		baby.setHealth(0);
		assertTrue(last(p).matches("§cYour (son|daughter) " + name + " has died!"));
		// The child's death is announced as son or daughter and removes it from Alice's children.
		assertEquals(List.of(), mca.saveFile.getStringList(pid + ".children"));
	}

	@Test
	void villagerDeathUnmarriesAndTellsSpouse() {
		hearts(100);
		gift(ring());
		v.setHealth(0);
		assertTrue(last(p).matches("§cYour (husband|wife) " + name + " has died!"));
		assertNull(s(pid + ".partner"));
		// A spouse's death clears Alice's partner and removes the villager's record.
		assertNull(s(vid + ".name"));
	}

	@Test
	void playersMarryAndHaveBaby() {
		Player b = server.join("Bob");
		// Right-clicking another player is cancelled and opens a Yes/No ask; Bob's No sends Alice
		// a refusal.
		assertTrue(rightClick(p, b));
		click(p, "§2Yes");
		click(b, "§cNo");
		assertEquals("Bob declined your request.", last(p));
		rightClick(p, b);
		click(p, "§2Yes");
		// After Alice's Yes, Bob gets an accept dialog; married players then get a procreate ask
		// instead.
		assertEquals("§0§lAccept proposal?", b.getOpenInventory().getTopInventory().getName());
		click(b, "§2Yes");
		assertEquals("You have married Bob", last(p));
		assertEquals(p.getUniqueId().toString(), s("players." + b.getUniqueId() + ".partner"));
		rightClick(p, b);
		assertEquals("§0§lAsk to procreate?", p.getOpenInventory().getTopInventory().getName());
		click(p, "§2Yes");
		click(b, "§2Yes");
		assertEquals("§aYou and Bob had a baby!", last(p));
		assertEquals("§aYou and Alice had a baby!", last(b));
		assertEquals(mca.saveFile.getStringList(pid + ".children"), List.of(newVillager().getUniqueId().toString()));
		// Divorce through any villager's menu also ends a marriage to a player.
		menu(v, "Divorce Spouse");
		assertEquals("§cYou divorced Bob.", last(p));
		assertNull(s("players." + b.getUniqueId() + ".partner"));
	}

	@Test
	void moodsResetNowAndThen() {
		mca.moodMap.put(v.getUniqueId().toString(), "happy5");
		// Up to 2000 windows of 120 ticks run until happy5 changes; the reset lands on level 1.
		for (int i = 0; i < 2000 && mood().equals("happy5"); i++) {
			server.tick(120);
		}
		assertTrue(mood().endsWith("1"));
	}

	@Test
	void nearbyVillagerComesToLikePlayer() {
		otherSex();
		for (int i = 0; i < 200 && s(vid + ".likes") == null; i++) {
			// Whole minutes are ticked until the villager comes to like Alice; it then holds a
			// rose and gives it on the next right-click with a speechLike line for its trait.
			server.tick(1200);
		}
		assertEquals(p.getUniqueId().toString(), s(vid + ".likes"));
		server.tick(20);
		assertEquals(Material.RED_ROSE, ((PlayerDisguise) DisguiseAPI.getDisguise(v)).getWatcher().getItemInHand().getType());
		assertTrue(rightClick(p, v));
		assertTrue(p.getInventory().contains(Material.RED_ROSE));
		boolean male = s(pid + ".sex").equals("male");
		// Placeholders follow Alice's sex, as set by otherSex.
		assertEquals(name + ": " + mca.getConfig().getStringList("speechLike." + s(vid + ".trait").toLowerCase() + "-gift").get(0)
				.replace("<player>", "Alice").replace("<nice>", male ? "handsome" : "beautiful").replace("<sex>", male ? "boy" : "girl"), last(p));
		// Handing over the rose clears "has".
		assertNull(s(vid + ".has"));
	}

	@Test
	void archerShootsHomingArrowsAtHostiles() {
		LivingEntity z = (LivingEntity) w.spawnEntity(new Location(w, 6.5, 64, 3.5), EntityType.ZOMBIE);
		gift(new ItemStack(Material.BOW));
		// The zombie stands six blocks from the villager; 25 ticks after the bow gift, an arrow
		// from the villager points straight at it, the direction ArrowHomingTask sets each tick.
		server.tick(25);
		Arrow a = (Arrow) w.getEntities().stream().filter(e -> e instanceof Arrow).findFirst().get();
		assertEquals(v, a.getShooter());
		assertEquals(0, a.getVelocity().angle(z.getLocation().toVector().subtract(a.getLocation().toVector())), 1e-6);
	}

	@Test
	void punchAngersVillager() {
		server.getPluginManager().callEvent(new EntityDamageByEntityEvent(p, v, DamageCause.ENTITY_ATTACK, 1));
		// One punch sets anger1 and the punch line.
		assertEquals("anger1", mood());
		heard("speech.punch");
	}

	@Test
	void chunkLoadMaySpawnVillager() {
		Object d = DisguiseAPI.getDisguise(v);
		w.loadChunk(0, 0);
		// Loading the villager's chunk gives it a new disguise object.
		assertNotSame(d, DisguiseAPI.getDisguise(v));
		if (newVillager() != null) newVillager().remove(); // chunk (0, 0) may have spawned one too
		// Chunks along z 7 are loaded until one spawns a villager, whose z of 112 is 7 × 16.
		for (int i = 0; i < 2000 && newVillager() == null; i++) {
			w.loadChunk(i, 7);
		}
		Villager n = newVillager();
		assertEquals(112, n.getLocation().getZ());
		server.tick(3);
		assertNotNull(s("villagers." + n.getUniqueId() + ".name"));
	}

	@Test
	void commands() {
		p.chat("/mca reload");
		// Without op, reload shows the help header and usage instead.
		assertEquals("§6--- Minecraft Comes Alive v1.0 ---", p.getMessages().get(p.getMessages().size() - 2));
		assertEquals("§e/mca sex <male/female>", last(p));
		p.setOp(true);
		p.chat("/mca reload");
		assertEquals("§4MCA: §eReloaded config!", last(p));
		p.chat("/mca skin");
		assertEquals("§4MCA: §eThat villagers skin is: " + s(vid + ".skin"), last(p));
		String old = s(vid + ".skin");
		p.chat("/mca fixskin Herobrine");
		assertEquals("§4MCA: §cSkin " + old + " replaced with Herobrine", last(p));
		assertEquals("Herobrine", ((PlayerDisguise) DisguiseAPI.getDisguise(v)).getSkin());
		// Each call still replies "now likes", yet the count read back after 20 ticks is two.
		for (int i = 0; i < 3; i++) p.chat("/mca like Alice"); // maxLikes: 2
		assertEquals("§4MCA: §eThat villager now likes Alice!", last(p));
		server.tick(20);
		p.chat("/mca likes");
		assertEquals("§4MCA: §e2 villagers like you!", last(p));
		p.chat("/mca clearbaby Zed");
		assertEquals("§4MCA: §cCan't find that player!", last(p));
		p.chat("/mca clearbaby Alice");
		assertEquals("§4MCA: §eCleared Alice's baby.", last(p));
		p.chat("/mca");
		assertEquals("§e/mca clearbaby <playerName>", p.getMessages().get(p.getMessages().size() - 2));
		p.chat("/mca setvillager");
		// setvillager refuses while villagers change on their own; with that off, a new villager
		// stays unregistered until the command converts the one Alice looks at.
		assertEquals("§4MCA: §cVillagers auto change!", last(p));
		mca.getConfig().set("autoChangeVillagers", false);
		v.remove();
		Villager n = (Villager) w.spawnEntity(new Location(w, 0.5, 64, 5.5), EntityType.VILLAGER);
		server.tick(3);
		assertNull(s("villagers." + n.getUniqueId() + ".name"));
		p.chat("/mca setvillager");
		assertEquals("§4MCA: §eVillager changed to MCA version!", last(p));
		server.tick(3);
		assertEquals(" the " + n.getProfession().toString().toLowerCase(), s("villagers." + n.getUniqueId() + ".title"));
		// Yaw 180 turns Alice away, so skin finds no villager.
		p.teleport(new Location(w, 0.5, 64, 0.5, 180, 0));
		p.chat("/mca skin");
		assertEquals("§4MCA: §cYour not looking at a villager!", last(p));
	}

	@Test
	void bringKids() {
		p.chat("/kids");
		// No children exist before adopting; afterwards bringkids moves the one child to Alice at
		// x 50.
		assertEquals("§4MCA: §cNone of your children can be found!", last(p));
		menu(v, "Adopt Baby");
		server.tick(3);
		p.teleport(new Location(w, 50, 64, 50));
		p.chat("/bringkids");
		assertEquals("§4MCA: §eFound 1 children and teleported them to you.", last(p));
		assertEquals(50, newVillager().getLocation().getX());
		// The console is refused.
		server.dispatchCommand(server.getConsoleSender(), "kids");
		assertEquals("§4MCA: §cThis command can only be run by a player!", last(server.getConsoleSender()));
	}
}
