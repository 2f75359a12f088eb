{
    "1": {
        "color": "#1565C0",
        "source": "19.0760,72.8777",
        "destination": "18.5204,73.8567",
        "wayPoints": [{"location": "18.7546,73.4062"}]
    },
    "2": {
        "color": "#2E7D32",
        "source": "19.0760,72.8777",
        "destination": "19.9975,73.7898",
        "wayPoints": [{"location": "19.6956,73.5626"}]
    },
    "3": {
        "color": "#C62828",
        "source": "12.9716,77.5946",
        "destination": "12.2958,76.6394",
        "wayPoints": [{"location": "12.5218,76.8951"}]
    }
}
