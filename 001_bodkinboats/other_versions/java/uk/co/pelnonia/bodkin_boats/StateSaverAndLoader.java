/*
 * Holds track layout data, stored in a class_2487 compound: checkpoints, power-up spawn points, a
 * starting grid with its direction, a mediaRoom position and track cameras. getPersistentStateType
 * passes the constructor and createFromNbt to class_8645. method_75 encodes each field under a
 * fixed key, and createFromNbt decodes the same keys. Any encode failure throws; decoding throws
 * for checkpoints and spawn points but falls back to defaults for startingGrid, mediaRoom and
 * trackCameras.
 */
package uk.co.pelnonia.bodkin_boats;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_7225;

import uk.co.pelnonia.bodkin_boats.track.Checkpoint;
import uk.co.pelnonia.bodkin_boats.track.TrackCamera;

public class StateSaverAndLoader extends class_18 {
	public List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
	public List<class_2338> powerUpCollectableSpawnPoints = new ArrayList<class_2338>();
	public List<class_2338> startingGrid = new ArrayList<class_2338>();
	/**
	 * A fresh instance starts at 360; createFromNbt replaces it with the stored int.
	 */
	public int startingGridDirection = 360;
	/**
	 * The same (0, -1000, 0) default is used as the load fallback in createFromNbt, so the two
	 * should change together.
	 */
	public class_2338 mediaRoom = new class_2338(0, -1000, 0);
	public List<TrackCamera> trackCameras = new ArrayList<TrackCamera>();

	public static class_18.class_8645<StateSaverAndLoader> getPersistentStateType() {
		return new class_18.class_8645<>(
			StateSaverAndLoader::new,
			StateSaverAndLoader::createFromNbt,
			null
		);
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
		Codec<List<Checkpoint>> listCodec = Checkpoint.CODEC.listOf();
		// result() is empty when encoding fails, and that is turned into an exception rather than
		// skipping the key.
		Optional<class_2520> listNbt = listCodec.encodeStart(class_2509.field_11560, this.checkpoints).result();
		if(listNbt.isEmpty()){
			throw new RuntimeException("Failed to write checkpoints to NBT");
		}
		nbt.method_10566("checkpoints", listNbt.get());

		Codec<List<class_2338>> listCodec1 = class_2338.field_25064.listOf();
		Optional<class_2520> listNbt1 = listCodec1.encodeStart(class_2509.field_11560, this.powerUpCollectableSpawnPoints).result();
		if(listNbt1.isEmpty()){
			throw new RuntimeException("Failed to write powerUpCollectableSpawnPoints to NBT");
		}
		nbt.method_10566("powerUpCollectableSpawnPoints", listNbt1.get());

		Codec<List<class_2338>> listCodec2 = class_2338.field_25064.listOf();
		Optional<class_2520> listNbt2 = listCodec2.encodeStart(class_2509.field_11560, this.startingGrid).result();
		if(listNbt2.isEmpty()){
			throw new RuntimeException("Failed to write startingGrid to NBT");
		}
		nbt.method_10566("startingGrid", listNbt2.get());

		// The direction is stored as a plain int, with no codec step and no failure check.
		nbt.method_10569("startingGridDirection", this.startingGridDirection);

		// mediaRoom is encoded as a single position with field_25064 itself, not as a list.
		Optional<class_2520> listNbt3 = class_2338.field_25064.encodeStart(class_2509.field_11560, mediaRoom).result();
		if(listNbt3.isEmpty()){
			throw new RuntimeException("Failed to write mediaRoom to NBT");
		}
		nbt.method_10566("mediaRoom", listNbt3.get());

		Codec<List<TrackCamera>> listCodec3 = TrackCamera.CODEC.listOf();
		Optional<class_2520> listNbt4 = listCodec3.encodeStart(class_2509.field_11560, this.trackCameras).result();
		if(listNbt4.isEmpty()){
			throw new RuntimeException("Failed to write trackCameras to NBT");
		}
		nbt.method_10566("trackCameras", listNbt4.get());


		return nbt;
	}

	public static StateSaverAndLoader createFromNbt(class_2487 tag, class_7225.class_7874 registryLookup){
		StateSaverAndLoader state = new StateSaverAndLoader();

		class_2520 listNbt = tag.method_10580("checkpoints");
		Codec<List<Checkpoint>> listCodec = Checkpoint.CODEC.listOf();
		// If the stored value does not parse as a checkpoint list, loading stops with an
		// exception.
		Optional<List<Checkpoint>> list = listCodec.parse(class_2509.field_11560, listNbt).result();
		if(list.isEmpty()){
			throw new RuntimeException("Failed to read checkpoints from NBT");
		}
		// The parsed list is copied into a new ArrayList, so later changes go to a list owned by
		// this state.
		state.checkpoints = new ArrayList<>(list.get());

		class_2520 listNbt1 = tag.method_10580("powerUpCollectableSpawnPoints");
		Codec<List<class_2338>> listCodec1 = class_2338.field_25064.listOf();
		Optional<List<class_2338>> list1 = listCodec1.parse(class_2509.field_11560, listNbt1).result();
		if(list1.isEmpty()){
			throw new RuntimeException("Failed to read powerUpCollectableSpawnPoints from NBT");
		}
		state.powerUpCollectableSpawnPoints = new ArrayList<>(list1.get());

		class_2520 listNbt2 = tag.method_10580("startingGrid");
		Codec<List<class_2338>> listCodec2 = class_2338.field_25064.listOf();
		Optional<List<class_2338>> list2 = listCodec2.parse(class_2509.field_11560, listNbt2).result();
		// Unlike checkpoints, a starting grid that fails to parse is logged and replaced by an
		// empty list.
		if(list2.isEmpty()){
			System.out.println("Failed to read startingGrid from NBT");
			state.startingGrid = new ArrayList<>();
		} else {
			state.startingGrid = new ArrayList<>(list2.get());
		}

		// The result of method_10550 is taken as is, with no fallback to 360.
		state.startingGridDirection = tag.method_10550("startingGridDirection");

		class_2520 nbt = tag.method_10580("mediaRoom");
		Optional<class_2338> item = class_2338.field_25064.parse(class_2509.field_11560, nbt).result();
		if(item.isEmpty()){
			System.out.println("Failed to read mediaRoom from NBT");
			// Matches the field initializer, so a failed read gives the same position as a fresh
			// state.
			state.mediaRoom = new class_2338(0, -1000, 0);
		} else {
			state.mediaRoom = item.get();

		}

		class_2520 listNbt3 = tag.method_10580("trackCameras");
		Codec<List<TrackCamera>> listCodec3 = TrackCamera.CODEC.listOf();
		Optional<List<TrackCamera>> list3 = listCodec3.parse(class_2509.field_11560, listNbt3).result();
		// Track cameras that fail to parse are logged and reset to an empty list, so loading
		// continues.
		if(list3.isEmpty()){
			System.out.println("Failed to read trackCameras from NBT");
			state.trackCameras = new ArrayList<>();
		} else {
			state.trackCameras = new ArrayList<>(list3.get());
		}

		return state;
	}
}
